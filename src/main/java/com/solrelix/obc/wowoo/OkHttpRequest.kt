/*
 * Sends form-encoded POST requests asynchronously: each map entry becomes a form field, and the
 * call is enqueued on the instance's shared client. The result goes to callback, and the returned
 * Call lets the caller cancel the request.
 */
package com.solrelix.obc.wowoo

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpRequest {
    var client = OkHttpClient()

    fun POST(url : String, parameters : HashMap<String,String>, callback: Callback) : Call {

        var Formbuilder = FormBody.Builder()
        for (key in parameters) {
            Formbuilder.add(key.key,key.value)
        }
        val formBody = Formbuilder.build()

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        val call = client.newCall(request)
        call.enqueue(callback)

        return call
    }
}
