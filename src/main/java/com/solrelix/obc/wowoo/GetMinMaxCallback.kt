/*
 * Looks up the min/max entry for the chosen coin inside the "result" object of a response and
 * passes it to the callback as text.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class GetMinMaxCallback(private val buyingCoin: String,private val callback: (String) -> Unit): Callback{
    override fun onFailure(call: Call?, e: IOException?) {

    }

    override fun onResponse(call: Call?, response: Response?) {
        val string = response?.body()?.string()
        val jObject = JSONObject(string)
        val array =  jObject.getJSONObject("result")

        // For example, "Wowbit" reads result.wwb, and any name not listed falls back to
        // result.btc.
        val minMax = when(buyingCoin)
        {
            "Liberty" -> array.get("les").toString()
            "Wowbit" -> array.get("wwb").toString()
            "Ethereum" -> array.get("eth").toString()
            else -> array.get("btc").toString()
        }
        // The callback gets a single string, whatever JSON type the entry holds.
        callback(minMax)
    }
}
