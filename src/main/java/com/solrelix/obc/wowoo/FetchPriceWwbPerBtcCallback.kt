/*
 * Extracts an exchange value from a nested price response and passes it to the callback. The raw
 * body is also stored in the shared ObjectRef.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

class  FetchPriceWwbPerBtcCallback(private val bodyS: Ref.ObjectRef<String?>, private val callback: (String) -> Unit): Callback{
    override fun onFailure(call: Call?, e: IOException?) {

    }

    override fun onResponse(call: Call?, response: Response?) {
        try
        {
            bodyS.element = response?.body()?.string()!!
            var json = JSONObject(bodyS.element)
            var jsonArray = json.toJSONArray(json.names())
            // The third top-level value must be an array; a different type fails the cast.
            jsonArray = jsonArray.get(2) as JSONArray
            var jsonString = jsonArray.getString(0)
            // Its first element is a string that holds JSON object text, which is parsed again to
            // read "exchange".
            var jsonArrayLetter = JSONObject(jsonString)
            val result = jsonArrayLetter.getString("exchange")
            callback(result)
        }
        catch(e: Exception)
        {
            // Any parse or cast failure is only printed, and the callback is skipped.
            print(e)
        }
    }

}
