/*
 * Reads the object under "ethereum" in a price response and passes its first value to the callback
 * as a one-item list. The raw body is also kept in the shared ObjectRef.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class  FetchPriceEthPerBtcCallback(private val body: Ref.ObjectRef<String?>, private val callback: (List<String>) -> Unit): Callback{
    override fun onFailure(call: Call?, e: IOException?) {

    }

    override fun onResponse(call: Call?, response: Response?) {
        body.element = response?.body()?.string()!!
        var jsonObj = JSONObject(body.element)
        jsonObj = jsonObj.getJSONObject("ethereum")
        var jsonArray = jsonObj.toJSONArray(jsonObj.names())
        // Only the first value by names() order is kept, so a single-key object gives its one
        // value as text.
        callback(listOf<String>(jsonArray.get(0).toString()))
    }

}
