/*
 * Parses the response body as a JSON object and passes its fifth and seventh values, in names()
 * order, to the callback as a two-string list. Any exception, including too few fields, is
 * swallowed without calling it.
 */
package com.solrelix.obc.wowoo

import java.io.IOException
import org.json.JSONObject

class Json24ChangeWowbitCallback internal constructor(
    private val callback: (List<String>) -> Unit
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call?, e: IOException?) {
    }

    override fun onResponse(call: okhttp3.Call?, response: okhttp3.Response?) {
        try {
            val data = JSONObject(response?.body()!!.string())
            val objects = data.names()
            val array = data.toJSONArray(objects)
            val vol3 = array[4].toString()
            val vol4 = array[6].toString()

            callback(listOf(vol3,vol4))
        } catch (e: Exception) {
        }
    }

}
