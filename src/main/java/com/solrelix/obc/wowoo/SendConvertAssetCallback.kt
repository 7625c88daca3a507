package com.solrelix.obc.wowoo

import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Stores the raw body in bodyRef and passes on the "success" field.
 */
class SendConvertAssetCallback(
    val bodyRef: Ref.ObjectRef<String>,
    val callback: (String) -> Unit
) : Callback {

    /**
     * Nothing is done on failure, so the callback is never called.
     */
    override fun onFailure(call: Call?, e: IOException?) {

    }

    @Throws(IOException::class)
    override fun onResponse(call: Call?, response: Response?) {
        // Throws if there is no response body, so the callback is skipped.
        bodyRef.element = response?.body()?.string() ?: throw NullPointerException()

        // A missing key or a body that is not JSON is reported as a failed conversion.
        val finalResult = try {
            JSONObject(bodyRef.element).getString("success")
        } catch (e: JSONException) {
            "false"
        }

        callback(finalResult)
    }
}
