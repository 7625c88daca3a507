/*
 * Takes the third top-level value of a price response and passes it to the callback as text. The
 * raw body is also stored in the shared ObjectRef.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class InsertCurrentPriceCallback(private val bodyS: Ref.ObjectRef<String?>, private val callback: (String) -> Unit): Callback{
    override fun onFailure(call: Call?, e: IOException?) {

    }

    override fun onResponse(call: Call?, response: Response?) {
        try
        {
            bodyS.element = response?.body()?.string()!!
            var json = JSONObject(bodyS.element)
            var jsonArray = json.toJSONArray(json.names())
            // Index 2 needs at least three keys, and which value sits there follows the names()
            // order.
            val jsonString = jsonArray.get(2)
            callback(jsonString.toString())
        }
        catch(e: Exception)
        {
            // Failures, including too few keys, are only printed, and no callback is made.
            print(e)
        }
    }

}
