/*
 * Wraps the wallet's server calls: three lookups and two transfer requests, each sending the
 * address or b-encoded values to a fixed endpoint through OkHttp. The callback-based calls are
 * asynchronous, so results reach the caller only through its callback on OkHttp's background
 * thread, while the method returns at once after logging through commonLib. Every reply is parsed
 * the same way: the body's values are taken in key order and the third one is used. The two
 * transfer calls decode that value with b.dencr.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class NEOfunction {
    var path = ""
    /**
     * Gives the timestamp prefix for every log line written through commonLib.appendLog.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    var b = encryptions()

//    Network Post return
    fun getBalanceNEO(neoAddress : String, context : Context, callback: (String) -> Unit): String? {
        // The address is appended directly after the query key, so the full URL is this prefix
        // followed by neoAddress.
        var networkUrl = "https://api.service.example/dev/api/v1/wwbBalance?neoAddress="
        var neoResponse : String? = ""
        try {

            val fullPath = "$networkUrl$neoAddress"
            val request = Request.Builder()
                .url(fullPath)
                .build()

            // A new OkHttpClient is built on each call, so no connection pool or settings are
            // shared with the other methods.
            val client = OkHttpClient()
            client.newCall(request)
                .enqueue(commonLib.guarded(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        println("Fail = $e")
                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        // The `!!` throws if the response or its body is missing; the body can be
                        // read only once, so its text is kept in neoResponse.
                        neoResponse = response?.body()?.string()!!
                        val jObject = JSONObject(neoResponse)
                        // toJSONArray lists the values in the order names() gives, so index 2 is
                        // the third key's value. For a body {"a":1,"b":true,"c":"12.5"} the
                        // callback receives "12.5".
                        val jsonArray = jObject.toJSONArray(jObject.names())
                        callback(jsonArray.get(2).toString())
                    }
                }))

            // This line is logged as soon as the call is enqueued, before any reply, so it records
            // that the request was sent, not that it succeeded.
            val eventLog = "${sdf.format(Date()).toString()} - Successfully getBalanceNEO operation"
            commonLib.appendLog(eventLog)
        } catch (e : Exception) {
            // The line number comes from a fresh Exception created here, so it points at this
            // statement rather than at where e was thrown.
            val eventLog = "${sdf.format(Date()).toString()} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}"
            commonLib.appendLog(eventLog)
            commonLib.showErrorDialog(context, "Error Occured", "Balance NEO operation failed")
        }

        // Because the request is asynchronous, this normally returns the initial empty string; the
        // balance itself reaches the caller only through callback.
        return neoResponse
    }

    fun getBalanceGAS(neoAddress : String, context : Context, callback: (String) -> Unit): String? {
        var networkUrl = "https://api.service.example/dev/api/v1/gasBalance?neoAddress="
        var gasResponse : String? = ""
        try {

            val fullPath = "$networkUrl$neoAddress"
            val request = Request.Builder()
                .url(fullPath)
                .build()

            val client = OkHttpClient()
            client.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        // Errors while parsing are caught here because an exception thrown on
                        // OkHttp's thread never reaches the outer try, which only covers building
                        // and enqueuing the call.
                        try {
                            gasResponse = response?.body()?.string()!!
                            val jObject = JSONObject(gasResponse)
                            val jsonArray = jObject.toJSONArray(jObject.names())
                            callback(jsonArray.get(2).toString())
                        } catch (e : Exception) {
                            commonLib.showErrorDialog(context, "Error Occured", "Unexpected error occured while trying to get Gas balance")
                        }
                    }
                })
            val eventLog = "${sdf.format(Date()).toString()} - Successfully getBalanceGAS operation"
            commonLib.appendLog(eventLog)
        } catch (e : Exception) {
            val eventLog = "${sdf.format(Date()).toString()} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}"
            commonLib.appendLog(eventLog)
            commonLib.showErrorDialog(context, "Error Occured", "Unexpected error occured while trying to get Gas balance from server")
        }

        return gasResponse
    }

    fun unclaimedGAS(neoAddress : String, callback: (String) -> Unit) : String? {
        var networkUrl = "https://api.service.example/dev/api/v1/gasUnclaimed?neoAddress="
        var unclaimedGas : String? = ""
        try {
            val fullPath = "$networkUrl$neoAddress"

            val request = Request.Builder()
                .url(fullPath)
                .build()

            val client = OkHttpClient()
            client.newCall(request)
                .enqueue(commonLib.guarded(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        unclaimedGas = response?.body()?.string()!!
                        val jObject = JSONObject(unclaimedGas)
                        val jsonArray = jObject.toJSONArray(jObject.names())
                        callback(jsonArray.get(2).toString())
                    }
                }))
            val eventLog = "${sdf.format(Date()).toString()} - Successfully unclaimedGAS operation"
            commonLib.appendLog(eventLog)
        } catch (e : Exception) {
            // No context is passed to this method, so failures are only logged and no dialog is
            // shown.
            val eventLog = "${sdf.format(Date()).toString()} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}"
            commonLib.appendLog(eventLog)
        }

        return unclaimedGas
    }

    fun createRawTransactionGas(context: Context, privKey : String, toAddress : String, amount : String, fee : String, callback: (String) -> Unit) {
        var networkUrl = "https://api.service.example/dev/api/v1/sendtxGASENC?pri="
        var sendResponse : String? = null
        try {

            // Every value, privKey included, goes through b.encr before it is placed in the query
            // string.
            var fullPath = "$networkUrl${b.encr(privKey)}&receiveraddr=${b.encr(toAddress)}&amount=${b.encr(amount)}&fee=${b.encr(fee)}"



            val request = Request.Builder()
                .url(fullPath)
                .build()

            val client = OkHttpClient()
            client.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        try {
                            sendResponse = response?.body()?.string()!!
                            val jObject = JSONObject(sendResponse)
                            val jsonArray = jObject.toJSONArray(jObject.names())

                            // Wrapping the decoded text in brackets makes a one-element array, so
                            // a decoded object such as {"txid":"ab12"} yields the txid "ab12".
                            val resultArr = JSONArray("[${b.dencr(jsonArray.get(2).toString())}]")
                            val txid = resultArr.getJSONObject(0).getString("txid")
                            callback(txid)
                        } catch (e : Exception) {
                            commonLib.appendLog("${sdf.format(Date()).toString()} - createRawTransactionGas ${e.message}")
                            // A parsing failure still calls callback, with this message in place
                            // of a txid; onFailure is empty, so a network failure calls nothing.
                            callback("Transaction failed: unexpected server response")
                        }
                    }
                })
            val eventLog = "${sdf.format(Date()).toString()} - Successfully createRawTransactionGas operation"
            commonLib.appendLog(eventLog)
        } catch (e : Exception) {
            val eventLog = "${sdf.format(Date()).toString()} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}"
            commonLib.appendLog(eventLog)
            commonLib.showErrorDialog(context, "Error Occured", "Create raw transactionGas operation failed")
        }

    }

    fun sendWWBNep5Swap(context: Context, privKey : String, amount : String, erc20 : String, fee : String, callback: (String) -> Unit) {
        var networkUrl = "https://api.service.example/dev/api/v1/sendtxWWBNep5Swap"
        var sendResponse : String? = null

        try {

            // Unlike createRawTransactionGas, the encoded values travel as form fields in a POST
            // body built by OkHttpRequest instead of in the URL.
            val map = hashMapOf<String, String>()
            map.put("pri", b.encr(privKey))
            map.put("amount", b.encr(amount))
            map.put("erc20", b.encr(erc20))
            map.put("fee", b.encr(fee))

            var okHttp = OkHttpRequest()
            var req = okHttp.POST(networkUrl, map, object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {}

                override fun onResponse(call: Call?, response: Response?) {
                    try {
                        sendResponse = response?.body()?.string()!!
                        val jObject = JSONObject(sendResponse)

                        // On success the transaction id is passed on, otherwise the decrypted message
                        if (jObject.getBoolean("success")) {
                            val jsonArray = jObject.toJSONArray(jObject.names())
                            val resultArr = JSONArray("[${b.dencr(jsonArray.get(2).toString())}]")
                            val txid = resultArr.getJSONObject(0).getString("txid")
                            callback(txid)
                        } else {
                            val jsonArray = jObject.toJSONArray(jObject.names())
                            // On failure the decoded text is passed on as is, in the same callback
                            // parameter that carries the txid on success.
                            val info = b.dencr(jsonArray.get(2).toString())
                            callback(info)
                        }
                    } catch (e : Exception) {
                        commonLib.appendLog("${sdf.format(Date()).toString()} - sendWWBNep5Swap ${e.message}")
                        callback("Swap failed: unexpected server response")
                    }
                }

            })

            val eventLog = "${sdf.format(Date()).toString()} - Successfully createRawTransactionWWB operation"
            commonLib.appendLog(eventLog)
        } catch (e : Exception) {
            val eventLog = "${sdf.format(Date()).toString()} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}"
            commonLib.appendLog(eventLog)
            commonLib.showErrorDialog(context, "Error Occured", "Create raw transactionWWB  operation failed")
        }

    }

}
