/*
 * OkHttp callback that stores the response body in the shared reference, parses it as JSON and
 * passes its "result" string to the callback.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class PlayerIdCallback(
    private val body: Ref.ObjectRef<String>,
    private val callback: (String) -> Unit

): Callback{

    /**
     * Network failures are ignored, so the callback is never invoked then.
     */
    override fun onFailure(call: Call?, e: IOException?) {}

    override fun onResponse(call: Call?, response: Response?) {

        body.element = response?.body()?.string()!!
        val status = JSONObject(body.element).getString("result")

        callback(status)
    }
}
