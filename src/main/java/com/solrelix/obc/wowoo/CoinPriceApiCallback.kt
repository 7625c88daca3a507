/*
 * Parses a response shaped as {"result":[{"exchange","max","min"}]} and passes the first result's
 * three string fields to the callback. Any exception while reading or parsing calls it with three
 * empty strings instead, so a received response always leads to a callback call; a failed request
 * leads to none.
 */
package com.solrelix.obc.wowoo

import java.io.IOException
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class CoinPriceApiCallback internal constructor(
    requireActivity: Ref.ObjectRef<String>,
    private val callback: (String, String, String) -> Unit
) : okhttp3.Callback {

    private val responseText: Ref.ObjectRef<String> = requireActivity

    override fun onFailure(call: okhttp3.Call?, e: IOException?) {
        
    }

    override fun onResponse(call: okhttp3.Call?, response: okhttp3.Response?) {
        try {

            responseText.element = response?.body()!!.string()
            val jsonObject = JSONObject(responseText.element)
            val array = jsonObject.getJSONArray("result")
            val innJSONObject = array.getJSONObject(0)

            val exchange = innJSONObject.getString("exchange");
            val max = innJSONObject.getString("max");
            val min = innJSONObject.getString("min");

            callback(exchange, max, min);

        } catch (e: Exception) {
            callback("","","");
            print(e);
        }
    }
}
