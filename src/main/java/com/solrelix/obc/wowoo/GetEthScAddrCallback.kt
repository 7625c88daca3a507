/*
 * Reads the "eth" address from a JSON response and passes it to the callback.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class GetEthScAddrCallback(private val callback: (String) -> Unit): Callback{
    override fun onFailure(call: Call?, e: IOException?) {

    }

    override fun onResponse(call: Call?, response: Response?) {
        val string = response?.body()?.string()
        val jObject = JSONObject(string)
        // A missing "eth" key throws before the callback runs.
        val address =  jObject.getString("eth")
        callback(address)
    }
}
