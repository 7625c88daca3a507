package com.solrelix.obc.wowoo

import okhttp3.Credentials
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test

class MailgunTest {

    @Test
    fun sendsTheRequestAsAMultipartFormWithBasicAuth() {
        val request = SendMessageRequest.Builder(Contact("user@mail.example", "Android User"))
            .to(listOf(Contact("user@mail.example", ""), Contact("support@mail.example", null)))
            .subject("Report").text("Issue text")
            .attachments(listOf(Attachment("20240101_log.lg", RequestBody.create(MediaType.parse("text/plain"), "log"))))
            .build()

        val http = Mailgun.Builder("mg.example", "key-1").build().sendMessage(request).call.request()

        assertEquals("POST", http.method())
        assertEquals("https://api.mailgun.net/v3/mg.example/messages", http.url().toString())
        assertEquals(Credentials.basic("api", "key-1"), http.header("Authorization"))
        val parts = (http.body() as MultipartBody).parts().map { part ->
            val body = Buffer().also { part.body().writeTo(it) }.readUtf8()
            part.headers()!!.get("Content-Disposition") + " = " + body
        }
        assertEquals(listOf(
            "form-data; name=\"from\" = Android User <user@mail.example>",
            "form-data; name=\"to\" =  <user@mail.example>",
            "form-data; name=\"to\" = support@mail.example",
            "form-data; name=\"subject\" = Report",
            "form-data; name=\"text\" = Issue text",
            "form-data; name=\"attachment\"; filename=\"20240101_log.lg\" = log"), parts)
    }
}
