/*
 * Wraps a remote wallet API and the Etherscan API in callback-style methods. Each method builds a
 * request, queues it on a new OkHttpClient, and parses the body inside the OkHttp callback before
 * passing a string or string array to the caller's lambda, which runs on an OkHttp worker thread.
 * The `String?` that some methods return is read as soon as the call is queued, so callers should
 * not expect the response in it and must rely on the lambda. Balance methods turn a JSON list into
 * plain strings. Transaction builders send a BigDecimal-normalised fee with every field passed
 * through `b.encr`. List methods filter Etherscan history. Each method writes a "Successfully" log
 * entry right after queueing, so that entry only means the request was sent off, not that it
 * succeeded.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import java.io.IOException
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class ETHfunction {
    var path = ""

    /**
     * Timestamp prefix for every log line written by this class: date digits, an underscore, then
     * time digits, in the device's default locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    var b = encryptions()

    /**
     * Fetches balances for ethAddress and delivers them as a string array. The context parameter
     * is not used here, and there is no error dialog, unlike the address checks.
     */
    fun getBalanceETH(ethAddress: String, context: Context, callback: (Array<String>) -> Unit): String? {

        var result: String? = ""

        try {
            // The address is interpolated into the query as is, so it must already be URL-safe.
            val url = "https://api.wallet.example/dev/api/v1/ethBalanceLib?ethAddress=$ethAddress"

            val request = Request.Builder()
                    .url(url)
                    .build()

            // A new client is built for every call; no client or connection pool is shared across
            // methods.
            val client = OkHttpClient()

            // The outer try covers only building and queueing. `onResponse` runs later on another
            // thread, so exceptions thrown there never reach the catch below.
            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    // OkHttp calls `onResponse` for any HTTP status, including error pages, so
                    // parsing runs on whatever body arrives. `string()` reads and closes the body,
                    // which means it can be called only once. A missing body makes the `!!` throw.
                    val responseData = response?.body()?.string()!!

                    result = responseData

                    // Wrapping the body in brackets and taking element 0 yields the same object as
                    // parsing the body directly; the body must be a single JSON object.
                    val json = JSONArray("[$result]")

                    val str = json.getJSONObject(0).getString("result")

                    // The "result" field arrives as list text such as ["12.5", "3"]. Removing the
                    // brackets and all whitespace gives "12.5","3". Whitespace inside a value is
                    // removed too.
                    var newStr = str
                        .replace("\\[".toRegex(), "")
                        .replace("\\]".toRegex(), "")
                        .replace("\\s".toRegex(), "")

                    // For "12.5","3" this produces two quoted entries. An empty list gives "",
                    // which splits to [""]; `dropLastWhile` then leaves an empty array, and the
                    // callback receives zero entries.
                    val parts = newStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // each entry is wrapped in quotes; drop the first and last character
                    for (i in parts.indices) {
                        // With "12.5" in quotes this yields 12.5. An entry shorter than two
                        // characters makes `substring` throw inside the callback.
                        parts[i] = parts[i].substring(1, parts[i].length - 1)
                    }

                    callback(parts)

                }

                // On a network failure the callback is never invoked, so callers waiting on it get
                // nothing.
                override fun onFailure(call: Call?, e: IOException?) {
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully getBalanceETH operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }

        // Still the initial empty string in practice, because the response is handled later on
        // OkHttp's thread.
        return result
    }

    /**
     * Asks the wallet API about ethAddress and passes the text of the response's "result" field to
     * the callback unchanged. The context is used only for the error dialog.
     */
    fun checkAddressETH(ethAddress: String, context: Context, callback: (String) -> Unit): String? {

        var result: String? = ""

        try {
            val url = "https://api.wallet.example/dev/api/v1/checkAddressEth?ethAddress=$ethAddress"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    val json = JSONArray("[$result]")

                    // Throws inside the callback if the field is missing; `getString` coerces
                    // non-string values to their text.
                    val data = json.getJSONObject(0).getString("result")

                    callback(data)

                }

                override fun onFailure(call: Call?, e: IOException?) {
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully getAddressETH operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
            // Runs on the calling thread and only for errors raised while building or queueing the
            // request, such as a malformed URL.
            commonLib.showErrorDialog(context, "Error Occured", "Get address ETH operation failed")
        }

        return result
    }

    /**
     * Behaves like `checkAddressETH` and delivers the same "result" field text.
     */
    fun checkAddressNEO(neoAddress: String, context: Context, callback: (String) -> Unit): String? {

        var result: String? = ""

        try {
            // Uses the same `checkAddressEth` endpoint as `checkAddressETH`, with neoAddress sent
            // as the ethAddress parameter.
            val url = "https://api.wallet.example/dev/api/v1/checkAddressEth?ethAddress=$neoAddress"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    val json = JSONArray("[$result]")

                    val data = json.getJSONObject(0).getString("result")

                    callback(data)

                }

                override fun onFailure(call: Call?, e: IOException?) {
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully checkAddressNEO operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(context, "Error Occured", "Check address NEO operation failed")
        }

        return result
    }

    /**
     * Same parsing as `getBalanceETH`. It takes no context, so an error while queueing is only
     * logged.
     */
    fun getBalanceNEO(neoAddress: String, callback: (Array<String>) -> Unit): String? {

        var result: String? = ""

        try {
            // Queries the `wwbBalanceERC20` endpoint, with neoAddress sent as ethAddress.
            val url = "https://api.wallet.example/dev/api/v1/wwbBalanceERC20?ethAddress=$neoAddress"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    val json = JSONArray("[$result]")

                    val str = json.getJSONObject(0).getString("result")

                    var newStr = str
                        .replace("\\[".toRegex(), "")
                        .replace("\\]".toRegex(), "")
                        .replace("\\s".toRegex(), "")

                    val parts = newStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // each entry is wrapped in quotes; drop the first and last character
                    for (i in parts.indices) {
                        parts[i] = parts[i].substring(1, parts[i].length - 1)
                    }

                    callback(parts)

                }

                override fun onFailure(call: Call?, e: IOException?) {
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully getBalanceNEO operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }

        return result
    }

    /**
     * Same list parsing as `getBalanceETH`, for one token. Both address and token go into the
     * query unencoded.
     */
    fun getBalanceErc20(ethAddress: String, token: String, callback: (Array<String>) -> Unit): String? {

        var result: String? = ""

        try {
            val url = "https://api.wallet.example/dev/api/v1/erc20Balance?ethAddress=$ethAddress&token=$token"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    val json = JSONArray("[$result]")

                    var str = json.getJSONObject(0).getString("result")

                    val newStr = str
                        .replace("\\[".toRegex(), "")
                        .replace("\\]".toRegex(), "")
                        .replace("\\s".toRegex(), "")

                    val parts = newStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    // each entry is wrapped in quotes; drop the first and last character
                    for (i in parts.indices) {
                        parts[i] = parts[i].substring(1, parts[i].length - 1)
                    }

                    callback(parts)

                }

                override fun onFailure(call: Call?, e: IOException?) {
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully getBalanceErc20 operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }

        return result
    }

    /**
     * Sends the transfer details to `generateRawLESENC` and returns the third value of the JSON
     * reply, passed through `b.dencr`, via the callback. The fee is sent in the units the caller
     * gave, without scaling.
     */
    fun createRawTransactionLes(receiveAddress: String, amount: String, addressSender: String, priKey: String, fee: String, callback: (String) -> Unit) {

        var result: String? = null

        try {
            // `BigDecimal` throws `NumberFormatException` for non-numeric fee text. The outer
            // catch then logs the error and the callback never fires.
            val cvt1 = BigDecimal(fee)
            // `toPlainString` avoids exponent form: a fee of "1E-8" becomes "0.00000001".
            val cvtFee = cvt1.toPlainString()
            val url = "https://api.wallet.example/dev/api/v1/generateRawLESENC" +
                    "?receiveAddress=${b.encr(receiveAddress)}" +
                    "&amount=${b.encr(amount)}" +
                    "&addresssender=${b.encr(addressSender)}" +
                    "&pri=${b.encr(priKey)}" +
                    "&fee=${b.encr(cvtFee)}"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    // Requires the reply to be a JSON object; any other body throws inside the
                    // callback.
                    val posts = JSONObject(result)

                    // Lists the object's values in the order `names()` returns the keys; `get(2)`
                    // takes the third. A reply with fewer than three keys makes `get(2)` throw.
                    val array = posts.toJSONArray(posts.names())

                    callback(b.dencr(array.get(2).toString()))

                }

                override fun onFailure(call: Call?, e: IOException?) {
                    // Callers get this literal text on network failure and must tell it apart from
                    // a real result.
                    callback("Failed to receive data")
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully createRawTransactionLes operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }
    }

    /**
     * Like `createRawTransactionEth`, but it posts the encoded fields, including the token, as a
     * parameter map through `OkHttpRequest.POST` instead of a query string.
     */
    fun createRawTransactionErc20(receiveAddress: String, amount: String, addressSender: String, priKey: String, fee: String, token: String, callback: (String) -> Unit) {

        var result: String? = null

        try {
            val cvt1 = BigDecimal(fee)
            // `1e18.toString()` is "1.0E18", which `BigDecimal` parses exactly. A fee of 0.5 times
            // this is 5E+17, and `toPlainString` gives "500000000000000000". Digits beyond 18
            // decimal places survive as a fraction.
            val cvt2 = BigDecimal(1e18.toString())
            val cvtFee = cvt1.multiply(cvt2)

            val regFee = cvtFee.toPlainString()
            // Each value is passed through `b.encr` before it goes into the map; the map keys
            // match the query names used by the GET builders.
            val params: HashMap<String, String> = HashMap()
            params["receiveAddress"] = b.encr(receiveAddress)
            params["amount"] = b.encr(amount)
            params["addresssender"] = b.encr(addressSender)
            params["pri"] = b.encr(priKey)
            params["fee"] = b.encr(regFee)
            params["token"] = b.encr(token)

            val url = "https://api.wallet.example/dev/api/v1/generateRawErc20Enc"

            // The reply is read the same way as in the GET builders: third value, through
            // `b.dencr`.
            OkHttpRequest().POST(url, params, commonLib.guarded(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    callback("Failed to receive data")
                }

                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    val posts = JSONObject(result)

                    val array = posts.toJSONArray(posts.names())

                    callback(b.dencr(array.get(2).toString()))
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully createRawTransactionERC20 operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }
    }

    /**
     * Scales the fee by 10^18 as in `createRawTransactionErc20`, then sends everything in the
     * query string to `generateRawETHENC`.
     */
    fun createRawTransactionEth(receiveAddress: String, amount: String, addressSender: String, priKey: String, fee: String, callback: (String) -> Unit) {

        var result: String? = null

        try {
            val cvt1 = BigDecimal(fee)
            val cvt2 = BigDecimal(1e18.toString())
            val cvtFee = cvt1.multiply(cvt2)

            val regFee = cvtFee.toPlainString()
            val url = "https://api.wallet.example/dev/api/v1/generateRawETHENC" +
                    "?receiveAddress=${b.encr(receiveAddress)}" +
                    "&amount=${b.encr(amount)}" +
                    "&addresssender=${b.encr(addressSender)}" +
                    "&pri=${b.encr(priKey)}" +
                    "&fee=${b.encr(regFee)}"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    // Prints the whole raw reply to standard output before parsing.
                    println("createRawTransactionEth ETH : $result")

                    val posts = JSONObject(result)

                    val array = posts.toJSONArray(posts.names())

                    callback(b.dencr(array.get(2).toString()))

                }

                override fun onFailure(call: Call?, e: IOException?) {
                    callback("Failed to receive data")
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully createRawTransactionEth operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }

    }

    /**
     * Same flow as `createRawTransactionLes`: the fee is sent unscaled, as plain text, to the
     * `generateRawWWBeth` endpoint.
     */
    fun createRawTransactionWwb(receiveAddress: String, amount: String, addressSender: String, priKey: String, fee: String, callback: (String) -> Unit) {

        var result: String? = null

        try {
            val cvt1 = BigDecimal(fee)

            val cvtFee = cvt1.toPlainString()

            val url = "https://api.wallet.example/dev/api/v1/generateRawWWBeth" +
                    "?receiveAddress=${b.encr(receiveAddress)}" +
                    "&amount=${b.encr(amount)}" +
                    "&addresssender=${b.encr(addressSender)}" +
                    "&pri=${b.encr(priKey)}" +
                    "&fee=${b.encr(cvtFee)}"

            val request = Request.Builder()
                .url(url)
                .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    val posts = JSONObject(result)

                    val array = posts.toJSONArray(posts.names())

                    callback(b.dencr(array.get(2).toString()))

                }

                override fun onFailure(call: Call?, e: IOException?) {
                    callback("Failed to receive data")
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully createRawTransactionLes operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }
    }

    /**
     * Sends a raw transaction to `validationRawETH` and returns the third value of the reply as
     * text, without `b.dencr`.
     */
    fun validateRawTransaction(rawTransactionHash: String, callback: (String) -> Unit) {

        var result: String? = null
        try {
            // The raw transaction text is put into the query unencoded.
            val url = "https://api.wallet.example/dev/api/v1/validationRawETH?rawTX=$rawTransactionHash"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    println("validateRawTransaction ETH : $result")

                    val posts = JSONObject(result)
                    val array = posts.toJSONArray(posts.names())

                    callback(array.get(2).toString())

                }

                override fun onFailure(call: Call?, e: IOException?) {
                    callback("Failed to receive data")
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully validateRawTransaction operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }
    }

    /**
     * Submits a raw transaction to `broadcastRawETH` and reports the reply's third value.
     */
    fun broadcastRawTransaction(rawTransactionHash: String, callback: (String) -> Unit) {

        var result: String? = null

        try {
            val url = "https://api.wallet.example/dev/api/v1/broadcastRawETH?rawTX=$rawTransactionHash"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {
                    val responseData = response?.body()?.string()!!

                    result = responseData

                    println("BroadcastRawTransaction ETH : $result")

                    val posts = JSONObject(result)
                    val array = posts.toJSONArray(posts.names())

                    // If that value is itself a JSON object with a "message" key, only the message
                    // is passed on.
                    try {
                        val obj1 = JSONObject(array.get(2).toString()).getString("message")
                        callback(obj1)
                    } catch (ex: Exception) {
                        // Reached when the value is not an object or has no "message" key; the raw
                        // text is passed on instead. With fewer than three values this `get(2)`
                        // throws again.
                        callback(array.get(2).toString())
                    }
                }

                // No callback on network failure, unlike the transaction builders.
                override fun onFailure(call: Call?, e: IOException?) {
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully broadcastRawTransaction operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }
    }

    /**
     * Fetches the address's normal Etherscan transactions and returns only those with a non-zero
     * value.
     */
    fun listTransactionETH(ethAddress: String, callback: (String) -> Unit): String? {
        var result: String? = ""

        try {
            // Asks for every block from 0 up, sorted ascending, so the whole history comes back in
            // one response.
            val url = "https://api.etherscan.io/api?module=account&action=txlist&address=" + ethAddress + "&startblock=0&endblock=999999999&sort=asc&apikey=YOUR_ETHERSCAN_API_KEY"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {

                    val responseData = response?.body()?.string()!!

                    result = responseData

                    println("listTransactionETH = $result")

                    // An empty body would make `JSONObject` throw; in that case the callback gets
                    // an empty string instead.
                    if(result != "") {
                        var posts = JSONObject(result)

                        // Any message other than "OK" yields an empty string, so callers cannot
                        // tell "no transactions" from an error reply.
                        if(posts.getString("message") == "OK") {
                            var array = posts.getJSONArray("result")

                            val dataRow = ArrayList<String?>()

                            val jsonArray = array!!

                            for (i in 0 until jsonArray.length()) {
                                var fee = jsonArray.getJSONObject(i).getString("value")
                                val address = jsonArray.getJSONObject(i).getString("to")
                                // Compares the value as text: exactly "0" is dropped, and "1000"
                                // or "0x0" would be kept.
                                if (fee != "0") {
                                    dataRow.add(array.getJSONObject(i).toString())
                                }
                            }
                            // `ArrayList.toString()` joins the JSON texts with ", " inside
                            // brackets; with no kept rows the text is "[]".
                            callback(dataRow.toString())
                        } else {
                            callback("")
                        }
                    } else {
                        callback("")
                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    // Only prints; the callback is not invoked.
                    println("failed transaction")
                }
            }))
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully listTransactionETH operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }

        return result
    }

    /**
     * Fetches Etherscan token transfers for the address and keeps those whose contract equals
     * contactAddr, in either direction.
     */
    fun listTransactionERC20(ethAddress: String, contactAddr: String, callback: (String) -> Unit): String? {
        var result: String? = ""

        try {
            val url = "https://api.etherscan.io/api?module=account&action=tokentx&address=" + ethAddress + "&startblock=0&endblock=999999999&sort=asc&apikey=YOUR_ETHERSCAN_API_KEY"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {
                    val responseData = response?.body()?.string()!!

                    result = responseData

                    println("listTransactionERC20 = $result")

                    var posts = JSONObject(result)

                    // As in `listTransactionETH`, any message other than "OK" gives an empty
                    // string. This method has no empty-body guard, so an empty body throws inside
                    // the callback.
                    if(posts.getString("message") == "OK") {
                        var array = posts.getJSONArray("result")

                        val dataRow = ArrayList<String?>()

                        val jsonArray = array!!

                        for (i in 0 until jsonArray.length()) {
                            var contactAddress = jsonArray.getJSONObject(i).getString("contractAddress")
                            val address = jsonArray.getJSONObject(i).getString("to")
                            // Exact, case-sensitive comparison, so contactAddr must use the same
                            // letter case as the response.
                            if(contactAddress == contactAddr) {
                                dataRow.add(array.getJSONObject(i).toString())
                            }
                        }
                        callback(dataRow.toString())
                    } else {
                        callback("")
                    }

                }

                override fun onFailure(call: Call?, e: IOException?) {
                }
            }))

            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully listTransactionLES operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }

        return result
    }

    /**
     * Like `listTransactionERC20`, but it keeps only transfers sent to ethAddress. It skips the
     * "message" check.
     */
    fun listTransactionERC202(ethAddress: String, contactAddr: String, callback: (String) -> Unit): String? {
        var result: String? = ""

        try {
            val url = "https://api.etherscan.io/api?module=account&action=tokentx&address=" + ethAddress + "&startblock=0&endblock=999999999&sort=asc&apikey=YOUR_ETHERSCAN_API_KEY"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            client.newCall(request).enqueue(commonLib.guarded(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {
                    val responseData = response?.body()?.string()!!

                    result = responseData

                    var posts = JSONObject(result)

                    // Throws inside the callback if "result" is not an array, for example when the
                    // response carries an error string there; no callback then follows.
                    val array = posts.getJSONArray("result")

                    val dataRow = ArrayList<String?>()

                    val jsonArray = array!!

                    for (i in 0 until jsonArray.length()) {
                        val contactAddress = jsonArray.getJSONObject(i).getString("contractAddress")
                        val address = jsonArray.getJSONObject(i).getString("to")
                        // Only the receiving address is lowercased before comparing; contactAddr
                        // is compared exactly as given.
                        if(contactAddress == contactAddr && address == ethAddress.lowercase()) {
                            dataRow.add(array.getJSONObject(i).toString())
                        }
                    }
                    callback(dataRow.toString())

                }

                override fun onFailure(call: Call?, e: IOException?) {
                }
            }))

            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully listTransactionLES operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
        }

        return result
    }

    /**
     * Reads a transaction receipt from Etherscan and passes the fee, gas used times gasPrice, to
     * the callback as text with eight decimals.
     */
    fun getTxFee(txHash: String, gasPrice: String, context: Context, callback: (String) -> Unit): String? {
        var result: String? = ""

        try {
            val url = "https://api.etherscan.io/api?module=proxy&action=eth_getTransactionReceipt&txhash=" + txHash + "&apikey=YOUR_ETHERSCAN_API_KEY"

            val request = Request.Builder()
                    .url(url)
                    .build()

            val client = OkHttpClient()

            // Not passed through `commonLib.guarded`. Instead, the try inside `onResponse` catches
            // every parsing error and turns it into the "null" result.
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {
                    try {

                        val responseData = response?.body()?.string()!!

                        result = responseData

                        val json = JSONObject(result)

                        // Throws when the receipt is missing, for example a JSON null "result",
                        // which leads to the "null" callback.
                        val newData = json.getJSONObject("result").getString("gasUsed")

                        // Drops the hex prefix: "0x5208" becomes "5208", and `toLong(16)` gives
                        // 21000. Text without "0x" is used whole.
                        val str2 = newData.substringAfterLast("0x")

                        val toDeci = str2.toLong(16)

                        // gasPrice is parsed as a Double in the caller's unit: 21000 × 0.00000002
                        // = 0.00042.
                        val valueTxFee = toDeci * gasPrice.toDouble()

                        // `Locale.US` keeps a dot as the decimal separator, so the result above
                        // becomes "0.00042000".
                        val finalValueTxFee = String.format(Locale.US, "%.8f", valueTxFee)

                        callback(finalValueTxFee)
                    } catch (e: Exception) {
                        // The literal text "null", not a Kotlin null, signals any parsing failure.
                        callback("null")
                    }

                }

                // No callback on network failure.
                override fun onFailure(call: Call?, e: IOException?) {
                }
            })

            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully getTxFee operation")
        } catch (e: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
            commonLib.showErrorDialog(context, "Error Occured", "Tx fee operation failed")
        }

        return result
    }

}
