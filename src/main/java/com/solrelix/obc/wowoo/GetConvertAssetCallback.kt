/*
 * Reads the success, result, amount and lockup fields of a conversion response as strings and
 * passes them to the callback in that order. The raw body is also stored in the shared ObjectRef.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class  GetConvertAssetCallback(private val body: Ref.ObjectRef<String?>, private val callback: (String,String,String,String) -> Unit): Callback{
    override fun onFailure(call: Call?, e: IOException?) {

    }

    override fun onResponse(call: Call?, response: Response?) {
        body.element = response?.body()?.string()!!
        println(body.element)
        val json = JSONObject(body.element)
        // getString throws if any key is missing, so the callback only runs when all four are
        // present.
        val success = json.getString("success")
        // The "result" value is passed as the second argument.
        val status = json.getString("result")
        val amount =  json.getString("amount")
        val lockup = json.getString("lockup")

        println(body.element)
        callback(success,status, amount,lockup)
    }

}
