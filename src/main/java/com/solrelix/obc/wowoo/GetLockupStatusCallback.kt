/*
 * Reads lockup, endDate, value, period and interest from a lockup-status response and passes them
 * to the callback. The raw body is also kept in the shared ObjectRef.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class GetLockupStatusCallback(private val body: Ref.ObjectRef<String?>, private val callback: (String,String,String,String,String) -> Unit): Callback{
    override fun onFailure(call: Call?, e: IOException?) {

    }

    override fun onResponse(call: Call?, response: Response?) {
        body.element = response?.body()?.string()!!
        println(body.element)
        val json = JSONObject(body.element)
        val lockup = json.getString("lockup")
        val endDate = json.getString("endDate")
        val value =  json.getString("value")
        val period = json.getString("period")
        // getString turns numeric JSON values into text, so every argument arrives as a String.
        val interest = json.getString("interest")

        // The argument order is fixed: lockup, endDate, value, period, interest.
        callback(lockup, endDate, value, period,interest)
    }

}
