/*
 * Handles a downtime response and acts only when its status flag is true. In that case the start
 * and end values go through the library's time converter, whose two outputs are passed to the
 * callback.
 */
package com.solrelix.obc.wowoo

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

 class GetDowntimeCallback(private val library: CommonLibrary,private val callback: (String,String) -> Unit): Callback{
     override fun onFailure(call: Call?, e: IOException?) {

     }

     override fun onResponse(call: Call?, response: Response?) {
         val string = response?.body()?.string()!!
         val jObject = JSONObject(string)
         // A false status ends the method without calling back.
         val status =  jObject.getBoolean("status")
         if(status)
         {
             val startTime = jObject.getString("start")
             val endTime = jObject.getString("end")
             // Both values arrive as strings and must parse as Long before conversion.
             library.timeConverter(startTime.toLong(),endTime.toLong()){start,end->
                 callback(start,end)
             }
         }
     }
}
