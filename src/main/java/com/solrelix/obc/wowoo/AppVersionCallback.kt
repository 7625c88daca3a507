/*
 * Parses an HTTP response body as a JSON object, keeps the raw text in the shared holder, and
 * passes the object's third value, in names() order, to the callback as a string. A failed
 * request, an unparsable body or fewer than three fields ends without calling it.
 */
package com.solrelix.obc.wowoo

import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class AppVersionCallback internal constructor(
    requireActivity: Ref.ObjectRef<String>,
    private val callback: (String) -> Unit
) : okhttp3.Callback {
    private val responseText: Ref.ObjectRef<String> = requireActivity
    override fun onFailure(call: Call?, e: IOException?) {
    }

    override fun onResponse(call: okhttp3.Call?, response: Response?) {
        responseText.element = response?.body()!!.string()

        val version = try {
            val result = JSONObject(responseText.element)

            // the value of the third field of the response
            val objects = result.names()
            // toJSONArray returns null when names() is null, as for an empty object.
            val array = result.toJSONArray(objects) ?: return
            array[2]
        } catch (e: JSONException) {
            return
        }

        callback(version.toString())
    }
}
