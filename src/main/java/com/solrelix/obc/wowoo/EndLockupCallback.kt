/*
 * Parses the response as a JSON object, stores its raw text in the shared holder, and passes its
 * "success" and "amount" fields as strings to the callback; a failed request is ignored.
 */
package com.solrelix.obc.wowoo

import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

class EndLockupCallback internal constructor(
    private val responseText: Ref.ObjectRef<String>,
    private val callback: (String, String) -> Unit
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: okhttp3.Call, response: Response) {
        responseText.element = response.body()!!.string()

        val result = JSONObject(responseText.element)

        // getString throws JSONException if either key is missing; nothing here catches it, so the
        // callback is then not called.
        val success = result.getString("success")
        val amount = result.getString("amount")

        callback(success, amount)

    }
}
