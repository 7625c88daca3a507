package com.solrelix.obc.wowoo

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * The raw response text is stored in body so the caller can read it after the call.
 */
class LockupCallback(
    private val body: Ref.ObjectRef<String>,
    private val callback: (Boolean) -> Unit

): Callback {

    /**
     * On a network failure the callback is never invoked.
     */
    override fun onFailure(call: Call?, e: IOException?) {}

    override fun onResponse(call: Call?, response: Response?) {

        // The body is read once here; the JSON must hold a boolean "lockup" or the callback is
        // not invoked.
        body.element = response?.body()?.string()!!
        val isLockup: Boolean
        try {
            val lockupJobj = JSONObject(body.element)
            isLockup = lockupJobj.getBoolean("lockup")
        } catch (e: JSONException) {
            return
        }

        callback(isLockup)
    }
}
