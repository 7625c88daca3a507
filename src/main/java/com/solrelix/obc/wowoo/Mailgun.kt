/*
 * Builds mail API calls with one OkHttpClient per instance, and instances only come from Builder.
 * sendMessage turns a request into a Sending that holds the prepared call. blockingGet runs that
 * call and parses the JSON reply. Nothing is sent before blockingGet, and on Android it must run
 * off the main thread.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import okhttp3.Call
import okhttp3.Credentials
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Client of the mail API: each message is a multipart form POST to
 * https://api.mailgun.net/v3/<domain>/messages, signed with basic auth "api:<key>".
 */
class Mailgun private constructor(private val domain: String, private val apiKey: String) {
    private val client = OkHttpClient()

    /**
     * Builds the call without running it; blockingGet() on the result sends it on the calling
     * thread.
     */
    fun sendMessage(request: SendMessageRequest): Sending {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("from", request.from.toString())
        // Each recipient becomes its own "to" part, so an empty list adds none.
        request.to.forEach { body.addFormDataPart("to", it.toString()) }
        body.addFormDataPartIfNotNull("subject", request.subject)
            .addFormDataPartIfNotNull("text", request.text)
        request.attachments.forEach { body.addFormDataPart("attachment", it.fileName, it.requestBody) }
        return Sending(client.newCall(Request.Builder()
            .url("https://api.mailgun.net/v3/$domain/messages")
            .header("Authorization", Credentials.basic("api", apiKey))
            .post(body.build())
            .build()))
    }

    class Sending(val call: Call) {
        /**
         * Throws IOException when the call fails or the API answers with an error status.
         */
        fun blockingGet(): SendMessageResponse {
            // use closes the response both on return and on throw.
            call.execute().use { response ->
                val text = response.body()?.string() ?: ""
                if (!response.isSuccessful) throw IOException("Mail API " + response.code() + ": " + text)
                val json = JSONObject(text)
                // optString gives an empty string for an absent id or message instead of throwing.
                return SendMessageResponse(json.optString("id"), json.optString("message"))
            }
        }
    }

    class Builder(private val domain: String, private val apiKey: String) {
        fun build() = Mailgun(domain, apiKey)
    }
}
