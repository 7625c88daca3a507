/*
 * Converts a price-history response into HistoryChart points and passes the list to the callback,
 * after keeping the raw body in the shared holder. The object's first value is read as an array of
 * [epoch milliseconds, price] pairs, and id records each entry's index. A failed request produces
 * no callback.
 */
package com.solrelix.obc.wowoo

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class EthereumChartCallback internal constructor(
    requireActivity: Ref.ObjectRef<String>,
    private val callback: (List<HistoryChart>) -> Unit
) : okhttp3.Callback {
    private val responseText: Ref.ObjectRef<String> = requireActivity
    override fun onFailure(call: okhttp3.Call?, e: IOException?) {
    }

    override fun onResponse(call: okhttp3.Call?, response: okhttp3.Response?) {
        var historyText = ArrayList<HistoryChart>()
        var i = 0

        responseText.element = response?.body()!!.string()

        // JSONObject throws on a body that is not a JSON object; that is not caught here, so the
        // callback is skipped.
        val result = JSONObject(responseText.element)
        val objects = result.names()
        val array = result.toJSONArray(objects)


        // optJSONArray returns null if the first field is not an array; such a response is ignored,
        // as a failed request is.
        var ethereum = array.optJSONArray(0) ?: return

        while (i < ethereum.length()) {
            val historychart = HistoryChart()


            // strip the surrounding brackets, then split into timestamp and price
            var itemchk = ethereum[i].toString()
            // For the entry [1000,2.5], itemchk becomes "1000,2.5" and split1 is ["1000", "2.5"].
            itemchk = itemchk.substring(1, ethereum[i].toString().length - 1)

            val split1 = itemchk.split(",").toTypedArray()

            historychart.id = i.toString()
            // Timestamps are formatted to the minute in the device's default time zone, so the
            // same input can display differently across devices.
            historychart.timestamp =
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(
                    split1[0].toLong()
                )
            historychart.price = split1[1]

            historyText.add(historychart)

            i++
        }
        callback(historyText)
    }
}
