/*
 * Reads the response body into the shared holder, parses it as a JSON object, and gives the
 * callback that object's third value, in names() order, converted to a string.
 */
package com.solrelix.obc.wowoo

import java.io.IOException
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class FaqWalletCallback internal constructor(
    requireActivity: Ref.ObjectRef<String>,
    private val callback: (String) -> Unit
) : okhttp3.Callback {
    private val responseText: Ref.ObjectRef<String> = requireActivity

    override fun onFailure(call: okhttp3.Call?, e: IOException?) {
        
    }

    override fun onResponse(call: okhttp3.Call?, response: okhttp3.Response?) {
        responseText.element = response?.body()!!.string()

        val result = JSONObject(responseText.element)
        
        // the value of the third field of the response
        val objects = result.names()
        val array = result.toJSONArray(objects)
        // An object with fewer than three fields makes this throw JSONException; nothing here
        // catches it.
        val version = array[2]

        callback(version.toString())
    }
}
