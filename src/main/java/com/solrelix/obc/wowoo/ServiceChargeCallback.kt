/*
 * Reads a service fee from the third top-level value of a JSON response and passes it to the
 * callback as text. The raw body is also stored in the shared ObjectRef.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class ServiceChargeCallback (private val body: Ref.ObjectRef<String?>, private val callback: (String) -> Unit): Callback{
    override fun onFailure(call: Call?, e: IOException?) {

    }

    override fun onResponse(call: Call?, response: Response?) {
        body.element = response?.body()?.string()!!
        val serviceFee = try {
            val json = JSONObject(body.element)
            // An object with no keys gives null names(), so toJSONArray returns null and the
            // method returns without calling back.
            val jsonArray = json.toJSONArray(json.names()) ?: return


            jsonArray.get(2)
        } catch (e: JSONException) {
            // Malformed JSON or fewer than three values also end the method without calling back.
            return
        }
        callback(serviceFee.toString())
    }

}
