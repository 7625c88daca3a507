/*
 * Parses a chart-history HTTP response into HistoryChart items and passes the finished list to the
 * callback in one call. The raw body is also written into the shared ObjectRef so the caller can
 * read it. Only the first value among the top-level JSON values is used. Each of its elements is
 * turned to text, its first and last characters are dropped, and the rest is split on commas into
 * a time field and a price field.
 */
package com.solrelix.obc.wowoo

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class FetchJsonWowbitChartCallback(private val body: Ref.ObjectRef<String?>, private val callback: (List<HistoryChart>) -> Unit) : Callback {
    override fun onResponse(call: Call?, response: Response?)
    {
        var ChartList = mutableListOf<HistoryChart>()
        // The !! throws if the response has no body, and OkHttp lets the body string be read only
        // once.
        body.element = response?.body()?.string()!!

        var json = JSONObject(body.element)
        var array1 = json.toJSONArray(json.names())
        var array2 = array1.optJSONArray(0)
        var jsonListLen = array2.length()
        for (i in 0 until jsonListLen)
        {
            var chart = HistoryChart()
            var chartTemp1 = (array2.get(i)).toString()
            var chartTemp2 = (array2.get(i)).toString().length
            var chartTemp3 = chartTemp1.substring(1,chartTemp2-1)
            var chartTemp4 = chartTemp3.split(",")
            // The price is the text after the first underscore in the second field, so a field
            // without an underscore throws.
            val price = chartTemp4[1].split("_")[1].toString()
            // The id is only the element's position, starting at 0.
            val id = i.toString()
            // The first field must be a whole number; toLong throws otherwise.
            val currencyTime = chartTemp4[0].toLong()
            // Unix seconds -> milliseconds, formatted as a boxed Long
            val convertedDate = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(currencyTime * 1000)
            chart.id = id
            chart.timestamp = convertedDate
            chart.price = price

            ChartList.add(chart)
        }
        callback(ChartList)

    }
    /**
     * Failures are ignored, so the callback is never called when the request fails.
     */
    override fun onFailure(call: Call?, e: IOException?) {
    }
}
