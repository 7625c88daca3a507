/*
 * Wraps a remote wallet service's HTTP endpoints and two Socket.IO events for BTC wallet work:
 * loading, creating and unloading wallets, balances, addresses, raw transactions, history, fees,
 * passphrases and key restore. Most methods build a GET URL from their arguments, enqueue it on
 * OkHttp and hand part of the JSON reply to a caller-supplied callback on OkHttp's thread. The
 * transaction methods post a map through OkHttpRequest instead. Replies are read by position: the
 * object's values are turned into an array in key order, and the third one (index 2) usually
 * carries the payload. sendBTC chains into getBalanceBTC, and createWalletAuto chains createWallet
 * into getNewAddress, whose arguments are kept in the path, meth and par1 fields.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Context

import io.socket.client.Socket

import java.io.IOException
import java.math.BigDecimal
import java.net.URLEncoder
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

import kotlin.jvm.internal.Ref

/**
 * Keeps no per-request state apart from the fields below, so each public method stands on its own
 * and reports only through its callback.
 */
class BTCfunction() {
    /**
     * getNewAddress overwrites path, meth and par1 on each call with its walletName, method and
     * parameter. path is public, so other code can read the last wallet name used there.
     */
    var path: String = ""
    private var par1: String = ""
    private var par2: String = ""
    private var meth: String = ""
    /**
     * Timestamp prefix for every log line: a four-digit year, month and day, an underscore, then
     * 24-hour hours, minutes and seconds.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    var b = encryptions()
    /**
     * Only getTxFee sends through this shared client; every other GET method here builds a fresh
     * OkHttpClient for each call.
     */
    val client = OkHttpClient()

    /**
     * Asks the service to load walletName, sending function as functionName; both go into the
     * query as they stand, with no URL encoding. The reply's third value is cut at commas and only
     * the first piece reaches callback, e.g. ok,name gives ok. The returned body is read right
     * after enqueue, so it normally still holds the empty starting string. On a network failure
     * callback is never called.
     */
    fun loadBTCWallet(function: String, walletName: String, context: Context, callback: (String) -> Unit): String? {
        var body: String? = ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/loadBTCWallet?functionName=$function&walletName=$walletName"
            val request = Request.Builder()
                .url(urlString)
                .build()

            // The surrounding try only covers building and queuing the request; an exception
            // thrown later inside onResponse runs on OkHttp's thread and never reaches the catch
            // below.
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!
                    val jsonObj = JSONObject(body!!)
                    // toJSONArray(names()) lists the object's values in key order, so index 2 is
                    // the third field of the parsed reply. A reply with fewer than three fields
                    // makes get(2) throw.
                    val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                    val strArr = jsonArray.get(2).toString().split(",")
                    callback(strArr[0])
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            }))
            // Logged as soon as the request is queued, before any reply, so it records that the
            // call was sent rather than that the server accepted it.
            commonLib.appendLog("${sdf.format(Date())} - Successfully loadBTCWallet operation")

        } catch (e: Exception) {
            // The line number comes from a new Exception created on this line, so it points at
            // this log statement, not at the place where e was thrown.
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")

        }
        return body
    }

    /**
     * Fetches the balance of btcAddress in walletName. callback receives a list: either ["", "0"]
     * when the service answers with its wallet-missing text, or the third value with its first and
     * last characters removed and then split at commas.
     */
    fun getBalanceBTC(walletName: String, btcAddress: String, context: Context, callback: (List<String>
    ) -> Unit): String? {
        var body: String? = ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/btcBalance?walletName=$walletName&btcAddress=$btcAddress"
            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!

                    val jsonObj = JSONObject(body!!)
                    val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())

                    // wallet does not exist or is not loaded

                    if (jsonArray.get(2).toString() == "Requested wallet does not exist or is not loaded") {
                        // Callers that index positions 0 and 1 still get values in this case, with
                        // an empty first entry and a zero second entry.
                        callback(listOf("","0"))
                    } else {
                        // The value needs at least two characters for substring to succeed; e.g.
                        // [0.5,addr] becomes 0.5,addr and then the list [0.5, addr]. Pieces are
                        // not trimmed, so a space after a comma stays on the following piece.
                        callback(jsonArray.get(2).toString().substring(1,jsonArray.get(2).toString().length -1 ).split(","))
                    }

                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            }))

            commonLib.appendLog("${sdf.format(Date())} - Successfully getBalanceBTC operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
        return body
    }

    /**
     * Checks btcAddress with the service and passes the reply's success field to callback as text.
     * Unlike the other readers here, this one looks the field up by name rather than by position.
     */
    fun checkAdressBTC(btcAddress: String, context: Context, callback: (String) -> Unit): String? {
        var body: String?= ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/checkBTCaddress?btcaddress=$btcAddress"
            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!
                    // Wrapping the body in brackets turns the single reply object into a
                    // one-element array, so getJSONObject(0) returns that object. getString gives
                    // the field as a string whatever its JSON type, e.g. true becomes "true"; a
                    // missing field throws.
                    val jsonArr = JSONArray("["+body!!+"]")
                    val result = jsonArr.getJSONObject(0).getString("success")
                    callback(result)
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            }))
            commonLib.appendLog("${sdf.format(Date())} - Successfully getAddressETH operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Get address ETH operation failed"
            )
        }
        return body
    }

    /**
     * Asks the service to unload walletName. Unlike loadBTCWallet, callback gets the second
     * comma-separated piece of the third value, so that value must contain at least one comma;
     * e.g. done,unloaded gives unloaded.
     */
    fun unloadBTCWallet(function: String, walletName: String, context: Context, callback: (String) -> Unit): String? {
        var body: String? = ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/unloadBTCWallet?functionName=$function&walletName=$walletName"
            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!
                    val jsonObj = JSONObject(body!!)
                    val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                    val strArr = jsonArray.get(2).toString().split(",")
                    callback(strArr[1])
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            }))

            commonLib.appendLog("${sdf.format(Date())} - Successfully unloadBTCWallet operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Encouter and expected error while unloading BTC wallet"
            )
        }
        return body
    }

    /**
     * Registers btcAddress under walletName with the service and hands callback the first
     * comma-separated piece of the third reply value; a value with no comma is passed whole.
     */
    fun importBTCAddress( walletName: String, btcAddress: String, context: Context, callback: (String) -> Unit ): String? {
        var body: String? = ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/importBTC?walletName=$walletName&btcAddress=$btcAddress"
            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!
                    val jsonObj = JSONObject(body!!)
                    val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                    val strArr = jsonArray.get(2).toString().split(",")
                    callback(strArr[0])
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            }))
            commonLib.appendLog("${sdf.format(Date())} - Successfully importBTCAddress operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Import BTC address operation failed"
            )
        }
        return body
    }

    /**
     * Sends the create request. It is private and reached only through createWallet, which passes
     * createwallet as functionName.
     */
    private fun createBTCWallet(
        functionName: String,
        walletName: String,
        context: Context,
        callback: (String) -> Unit
    ): String? {
        var body: String? = ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/createBTCWallet?functionName=$functionName&walletName=$walletName"
            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!
                    val jsonObj = JSONObject(body!!)
                    val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())

                    val strArr = jsonArray.get(2).toString().split(",")
                    // A value with no comma splits into one piece and maps to an empty string, so
                    // strArr[1] is read only when a second piece exists. For example, x,Wallet
                    // successfully created! yields the text after the comma.
                    if (strArr.size == 1) {
                        callback("")
                    } else {
                        callback(strArr[1])
                    }
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            }))

            commonLib.appendLog("${sdf.format(Date())} - Successfully createBTCWallet operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
        return body
    }

    /**
     * Wraps createBTCWallet with the fixed function name createwallet. The else branch only runs
     * when result is already empty, so both branches forward exactly what createBTCWallet
     * produced.
     */
    private fun createWallet(walletName: String, context: Context, callback: (String) -> Unit) {
        try {
            createBTCWallet("createwallet", walletName, context, callback = { result ->
                if (result != "") {
                    callback(result)
                } else {

                    callback("")

                }
            })
            commonLib.appendLog("${sdf.format(Date())} - Successfully createWallet operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    /**
     * Requests a new address for walletName and passes the first comma-separated piece of the
     * third reply value to callback.
     */
    private fun generateNewBTCAddress(functionName: String, walletName: String, context: Context, callback: (String) -> Unit): String? {
        var body: String? = ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/generateNewBTCAddress?functionName=$functionName&walletName=$walletName"
            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!
                    val jsonObj = JSONObject(body!!)
                    val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                    val strArr: List<String> =
                        jsonArray.get(2).toString().split(",")
                    callback(strArr[0])
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            }))
            commonLib.appendLog("${sdf.format(Date())} - Successfully generateNewBTCAddress operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
        return body
    }

    /**
     * Stores walletName, method and parameter in path, meth and par1, then asks for a new address
     * with the fixed name getnewaddress. method and parameter only end up in those fields and do
     * not change the request.
     */
    private fun getNewAddress(walletName: String, method: String, parameter: String, context: Context, callback: (String) -> Unit) {
        try {
            this.path = walletName
            this.meth = method
            this.par1 = parameter
            generateNewBTCAddress("getnewaddress", walletName, context, callback = { result ->
                callback(result)
            })
            commonLib.appendLog("${sdf.format(Date())} - Successfully getNewAddress operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")

        }
    }

    /**
     * Creates a wallet named uIID and, when creation is reported, requests its first address.
     * Nothing is passed back to the caller, so the outcome shows only in the log entries.
     */
    fun createWalletAuto(uIID: String, context: Context) {
        try {
            var message = ""
            this.createWallet(uIID, context, callback = { res ->

                if (res != "") {
                    // Only an exact match on Wallet successfully created! leads to the address
                    // request; any other text, including one with extra spaces around it, skips
                    // it. message is set only in that case, so the next check follows the same
                    // condition.
                    if (res == "Wallet successfully created!") {
                        message = "Already have one!"
                    }
                    if (message == "Already have one!") {
                        // The empty callback discards the new address, so any effect of this call
                        // stays on the server side.
                        this.getNewAddress(
                            uIID,
                            "getnewaddress",
                            "Default",
                            context,
                            callback = {
                                           // Do nothing
                            })
                    }

                }
            })
            commonLib.appendLog("${sdf.format(Date())} - Successfully createWalletAuto operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    /**
     * Asks the service to build a BTC transaction from addressSender to toAddress for amount with
     * fee, passing every field through b.encr first. callback gets b.dencr of the reply's third
     * value, or Failed to receive data on a network failure, so callers must tell that text apart
     * from a real result. A reply that cannot be parsed shows a dialog and never calls callback.
     */
    fun createRawTransactionBtc(context: Context, walletName: String, addressSender: String,
                                toAddress: String, amount: String, privateKey: String, fee: BigDecimal,
                                callback: (String) -> Unit) {
        println("start tx btc")
        try {

            // fee.toString() can use exponent notation: a BigDecimal of 0.0000001 prints as 1E-7,
            // whereas the method below sends toPlainString, which gives 0.0000001.
            val mapper = hashMapOf(
                "walletName" to b.encr(walletName),
                "receiver" to b.encr(toAddress),
                "amount" to b.encr(amount),
                "addresssender" to b.encr(addressSender),
                "pri" to b.encr(privateKey),
                "fee" to b.encr(fee.toString())
            )
            OkHttpRequest().POST("https://api.wallet-service.example/dev/api/v1/generateRawBTC222withfee",
                mapper, commonLib.guarded(object: Callback {
                    override fun onResponse(call: Call?, response: Response?) {
                        try {
                            val body = response?.body()?.string()!!
                            val jsonObj = JSONObject(body)
                            val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                            callback(b.dencr(jsonArray.get(2).toString()))
                        } catch (e: Exception) {
                            commonLib.showErrorDialog(
                                context,
                                "Error Occured",
                                "Encounter an unexpected error while creating BTC transaction." +
                                        "Please try again"
                            )
                        }
                    }
                    // Here a network failure does reach callback, unlike the GET methods above,
                    // whose onFailure bodies are empty.
                    override fun onFailure(call: Call?, e: IOException?) {
                        println("Failure in createRawTransactionBtc ${e?.message}")
                        callback("Failed to receive data")
                    }
                }))
            commonLib.appendLog("${sdf.format(Date())} - Successfully createRawTransaction operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")

            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Encounter an unexpected error while creating BTC transaction." +
                        " Please try again.  "
            )
        }
    }

    /**
     * Builds the same request as createRawTransactionBtc but posts it to the generateRawBTC222
     * endpoint. The fee is written with toPlainString, so it never carries an exponent, and parse
     * failures are logged before the dialog appears.
     */
    fun createRawTransactionBtcWithoutSC(context: Context, walletName: String, addressSender: String,
                                         toAddress: String, amount: String, privateKey: String, fee: BigDecimal,
                                         callback: (String) -> Unit) {
        println("start tx btc")
        try {

            val mapper = hashMapOf(
                "walletName" to b.encr(walletName),
                "receiver" to b.encr(toAddress),
                "amount" to b.encr(amount),
                "addresssender" to b.encr(addressSender),
                "pri" to b.encr(privateKey),
                "fee" to b.encr(fee.toPlainString())
            )

            OkHttpRequest().POST("https://api.wallet-service.example/dev/api/v1/generateRawBTC222",mapper,
                commonLib.guarded(object : Callback {
                    override fun onResponse(call: Call?, response: Response?) {
                        try {
                            var body = response?.body()?.string()!!
                            val jsonObj = JSONObject(body)
                            val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                            callback(b.dencr(jsonArray.get(2).toString()))
                        } catch (e: Exception) {
                            commonLib.appendLog("${sdf.format(Date())}$e")
                            commonLib.showErrorDialog(
                                context,
                                "Error Occured",
                                "Encounter an unexpected error while creating BTC transaction (without service charge). " +
                                        "Please try again"
                            )
                        }
                    }
                    override fun onFailure(call: Call?, e: IOException?) {
                        callback("Failed to receive data")
                    }
                }))
            commonLib.appendLog("${sdf.format(Date())} - Successfully createRawTransaction operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Encounter an unexpected error while creating BTC transaction (without service charge)." +
                        " Please try again"
            )
        }
    }

    /**
     * Posts rawTransactionHash under rawTX as it stands, without b.encr, and passes the reply's
     * third value to callback without decoding it. A network failure yields Failed to receive
     * data.
     */
    fun validateRawTransactionBtc(context: Context, rawTransactionHash: String, callback: (String) -> Unit) {
        try {
            val mapper = hashMapOf(
                "rawTX" to rawTransactionHash
            )
            OkHttpRequest().POST("https://api.wallet-service.example/dev/api/v1/validationRawBTC?",
                mapper, commonLib.guarded(object : Callback {
                    override fun onResponse(call: Call?, response: Response?) {
                        try {
                            var body = response?.body()?.string()!!
                            val jsonObj = JSONObject(body)
                            val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                            callback(jsonArray.get(2).toString())
                        } catch(e: Exception) {
                            commonLib.appendLog("${sdf.format(Date())}$e")
                            commonLib.showErrorDialog(
                                context,
                                "Error Occured",
                                "Encouter and expected error while validating BTC transaction"
                            )
                        }
                    }
                    override fun onFailure(call: Call?, e: IOException?) {
                        callback("Failed to receive data")
                    }

                }))
            commonLib.appendLog("${sdf.format(Date())} - Successfully validateRawTransaction operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")

            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Encouter and expected error while validating BTC transaction"
            )
        }
    }

    /**
     * Posts the raw transaction and reports a two-element array. Slot 0 is the txID the caller
     * supplied, not one read from the reply, and slot 1 is the reply's third value. This Callback
     * goes to POST without commonLib.guarded, and a network failure leaves callback uncalled.
     */
    fun broadcastRawTransactionBtc(context: Context, rawTransactionHash: String, txID: String, callback: (Array<String>) -> Unit) {
        // A fresh array for each call, filled only after the reply is parsed, so callback never
        // sees empty slots.
        val arr: Array<String> = Array(2){""}
        try {
            val mapper = hashMapOf(
                "rawTX" to rawTransactionHash
            )
            OkHttpRequest().POST("https://api.wallet-service.example/dev/api/v1/broadcastRawBTC?",
                mapper, object : Callback {
                    override fun onResponse(call: Call?, response: Response?) {
                        try{
                            var body = response?.body()?.string()!!
                            val jsonObj = JSONObject(body)
                            val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                            arr[0] = txID
                            arr[1] = jsonArray.get(2).toString()
                            callback(arr)
                        } catch (e: Exception) {
                            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
                            commonLib.showErrorDialog(
                                context,
                                "Error Occured",
                                "Encounter an unexpected error while broadcasting BTC transaction. Please try again."
                            )
                        }
                    }
                    override fun onFailure(call: Call?, e: IOException?) {
                    }

                })
            commonLib.appendLog("${sdf.format(Date())} - Successfully broadcastRawTransaction operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Encounter an unexpected error while broadcasting BTC transaction." +
                        " Please try again."
            )
        }
    }

    /**
     * Fetches the latest history entry for transactionID in btcWallet and passes the third reply
     * value to callback. An empty transactionID sends nothing, so callback is never called and the
     * empty starting body is returned.
     */
    fun listTransactionBTCLatestByTXID(
        btcWallet: String,
        transactionID: String,
        context: Context,
        callback: (String) -> Unit
    ): String? {
        var body: String? = ""
        try {
            if (transactionID != "") {
                val urlString = "https://api.wallet-service.example/dev/api/v1/btcTransactionHistoryLatest?walletName=" +
                        btcWallet + "&transactionID=" + transactionID

                val request = Request.Builder()
                    .url(urlString)
                    .build()
                OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                    @SuppressLint("SetTextI18n")
                    override fun onResponse(call: Call?, response: Response?) {
                        body = response?.body()?.string()!!
                        val jsonObj = JSONObject(body!!)
                        val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                        callback(jsonArray.get(2).toString())
                    }
                    override fun onFailure(call: Call?, e: IOException?) {

                    }
                }))
                commonLib.appendLog(
                    "${sdf.format(Date())} - Successfully listTransactionBTCLatestByTXID operation"
                )

            }

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
        return body
    }

    /**
     * Queries Etherscan for the receipt status of transactionID. Unlike the wallet-service
     * readers, callback gets the first value in key order (index 0), not the third. An empty
     * transactionID skips both the request and callback.
     */
    fun listTransactionETHLatestByTXID(transactionID: String, context: Context, callback: (String) -> Unit): String? {
        var body: String? = ""
        try {
            if (transactionID != "") {
                val urlString = "https://api.etherscan.io/api?module=transaction&action=gettxreceiptstatus&txhash=" +
                        transactionID + "&apikey=YOUR_ETHERSCAN_API_KEY"

                val request = Request.Builder()
                    .url(urlString)
                    .build()
                OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback {
                    @SuppressLint("SetTextI18n")
                    override fun onResponse(call: Call?, response: Response?) {
                        body = response?.body()?.string()!!
                        val jsonObj = JSONObject(body!!)
                        val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                        callback(jsonArray.get(0).toString())

                    }

                    override fun onFailure(call: Call?, e: IOException?) {

                    }

                }))
                commonLib.appendLog("${sdf.format(Date())} - Successfully listTransactionBTCLatestByTXID operation")

            }

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }

        return body
    }

    /**
     * Looks up a sent transaction's fee, stores it against transactionID through
     * dbh.updateTXFeePerItem when one could be read, then passes it to callback. An empty fee
     * still reaches callback but is not stored. Uses the shared client and a Callback without
     * commonLib.guarded, and an empty transactionID skips everything.
     */
    fun getTxFee(
        btcWallet: String,
        transactionID: String,
        dbh: DataBaseHandler,
        callback: (String) -> Unit
    ): String? {
        var body: String? = ""
        try{
            if (transactionID != "") {
                println(transactionID)
                val urlString = "https://api.wallet-service.example/dev/api/v1/btcTransactionHistorysend?walletName=" +
                        btcWallet + "&txid=" + transactionID

                val request = Request.Builder()
                    .url(urlString)
                    .build()

                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call?, response: Response?) {
                        try {
                            body = response?.body()?.string()!!
                            //Parse body to get fee
                            val jsonObj = JSONObject(body!!)
                            val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                            // The third value is parsed as a BigDecimal and substring(1) drops the
                            // first character of its text, e.g. -0.00001234 becomes 0.00001234. If
                            // the value is not a number, the fee falls back to an empty string
                            // instead of stopping the handler.
                            val fee = try {
                                BigDecimal(jsonArray.get(2).toString()).toString().substring(1)
                            } catch (e: Exception) {
                                ""
                            }
                            // Only a non-empty fee is written, so a value that fails to parse
                            // leaves the stored row untouched.
                            if (fee != "") {
                                dbh.updateTXFeePerItem(transactionID, fee)
                            }
                            callback(fee)
                        } catch (e: Exception) {
                            // Errors from reading or parsing the body end here, and callback is
                            // not called after them.
                            commonLib.appendLog("${sdf.format(Date())}$e")
                        }
                    }

                    override fun onFailure(call: Call?, e: IOException?) {

                    }

                })
                commonLib.appendLog("${sdf.format(Date())} - Successfully listTransactionBTCLatestByTXID operation")

            }
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")

        }

        return body
    }

    /**
     * Fetches the whole transaction history of btcWallet and passes the reply's third value to
     * callback as raw text, leaving any further parsing to the caller.
     */
    fun listTransactionBTC(btcWallet: String, callback: (String) -> Unit): String? {
        var body: String? = ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/btcTransactionHistory?walletName=" +
                    btcWallet
            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!
                    val jsonObj = JSONObject(body!!)
                    val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                    callback(jsonArray.get(2).toString())
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }

            }))

            commonLib.appendLog("${sdf.format(Date())} - Successfully listTransactionBTC operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
        return body
    }

    /**
     * Sends b.encr(passphrase) as the passphrase query value and passes the first comma-separated
     * piece of the third reply value to callback. Parse errors are logged and shown in a dialog
     * without calling callback, and a network failure does nothing.
     */
    fun generateBIP(passphrase: String, context: Context, callback: (String) -> Unit): String? {
        var body: String? = ""
        try {
            val urlString = "https://api.wallet-service.example/dev/api/v1/createBIP2?passphrase=" +
                    b.encr(passphrase)

            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(object : Callback{
                override fun onResponse(call: Call?, response: Response?) {
                    try {
                        body = response?.body()?.string()!!
                        val jsonObj = JSONObject(body!!)
                        val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                        val strArr = jsonArray.get(2).toString().split(",")
                        callback(strArr[0])
                    } catch(e: Exception) {
                        commonLib.appendLog("${sdf.format(Date())}$e")
                        commonLib.showErrorDialog(
                            context,
                            "Error Occured",
                            "Encouter and expected error while generating BIP"
                        )
                    }
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            })
            commonLib.appendLog("${sdf.format(Date())} - Successfully generateBIP operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Encouter and expected error while generating BIP"
            )
        }

        return body
    }

    /**
     * Sends b.encr(privateKey) to the restore endpoint. callback gets b.dencr of the reply's third
     * value, or the literal text false, so callers check for that text.
     */
    fun RestorePVNeo(privateKey: String, context: Context, callback: (String) -> Unit): String? {


        var body: String? = ""
        try {
            val urlString =
                "https://api.wallet-service.example/dev/api/v1/restoreNeoPriv?priv=" + b.encr(privateKey)

            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    try {
                        body = response?.body()?.string()!!
                        val jsonObj = JSONObject(body!!)
                        val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                        val decrypted = b.dencr(jsonArray.get(2).toString())
                        // a decrypted value containing a space is treated as invalid
                        if (!decrypted.contains(" ")) {
                            callback(decrypted)
                        } else {
                            callback("false")
                        }
                    } catch (e: Exception) {
                        commonLib.appendLog("${sdf.format(Date())}$e")
                        commonLib.showErrorDialog(
                            context,
                            "Error Occured",
                            "Encouter and expected error while restoring Neo private key"
                        )
                    }
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }
            })

            commonLib.appendLog("${sdf.format(Date())} - Successfully restrorePVNeo operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Encouter and expected error while restoring Neo private key"
            )
        }
        return body
    }

    /**
     * Checks passphrase with the service, and this is the only query value here that goes through
     * URLEncoder. Spaces become + and symbols are percent-escaped, so a b&c is sent as a+b%26c.
     * callback gets the first comma-separated piece of the third reply value.
     */
    fun validPassphrase(passphrase: String, context: Context, callback: (String) -> Unit): String? {
        var body: String? = ""
        try {
            val urlString =
                "https://api.wallet-service.example/dev/api/v1/validPassphrase?passphrase=${URLEncoder.encode(passphrase, "UTF-8")}"

            val request = Request.Builder()
                .url(urlString)
                .build()
            OkHttpClient().newCall(request).enqueue(commonLib.guarded(object : Callback{
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call?, response: Response?) {
                    body = response?.body()?.string()!!
                    val jsonObj = JSONObject(body!!)
                    val jsonArray: JSONArray = jsonObj.toJSONArray(jsonObj.names())
                    val strArr = jsonArray.get(2).toString().split(",")

                    callback(strArr[0])
                }
                override fun onFailure(call: Call?, e: IOException?) {

                }

            }))

            commonLib.appendLog("${sdf.format(Date())} - Successfully validPassphrase operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Valid passphrase operation failed"
            )
        }
        return body
    }

    /**
     * Emits CheckBuyerOnline with room, then waits for one BuyerConnectionStatus event and passes
     * its first argument to callback as text.
     */
    fun checkBuyerOnline(socket: Socket, room: String, context: Context, callback: (String) -> Unit){
        try {
            socket.emit("CheckBuyerOnline", room)
            // The handler removes itself on the first event it sees. Calling off with only the
            // event name drops every listener for BuyerConnectionStatus on this socket, including
            // any registered elsewhere.
            socket.on("BuyerConnectionStatus") { args ->
                if (args[0] != null) {
                    callback(args[0].toString())
                }
                // off runs whether or not args[0] was null, so a null first argument unregisters
                // the listener without ever calling callback.
                socket.off("BuyerConnectionStatus")

            }
            commonLib.appendLog("${sdf.format(Date())} - Successfully checkBuyerOnline operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Check buyer online operation failed"
            )
        }
    }

    /**
     * Emits insertWowoo with the fixed payload Empty and forwards the first argument of the next
     * insertingWowoo event to callback. It uses the same one-shot pattern as checkBuyerOnline and
     * removes all insertingWowoo listeners once it fires.
     */
    fun getInsert(socket: Socket, context: Context, callback: (String) -> Unit){
        try {
            socket.emit("insertWowoo", "Empty")
            socket.on("insertingWowoo") { args ->
                if (args[0] != null) {
                    callback(args[0].toString())
                }
                socket.off("insertingWowoo")
            }

            commonLib.appendLog("${sdf.format(Date())} - Successfully getInsert operation")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(
                context,
                "Error Occured",
                "Insert operation failed"
            )
        }
    }

    /**
     * Sends a sold BTC amount from the seller's wallet to the buyer at toAddress. fee is the sale's
     * service charge. BalanceResponseHandler checks the balance against amount, fee and charge and
     * creates the transaction; RawTransactionCallback validates, broadcasts, stores and reports it
     * under a record of its own, so txList is left as it is.
     */
    fun sendBTC(toAddress: String, amount: Double, fee: Double, fromAddress: String, privateKey: String, txList: TXListDataTx, activity: sell_confirmation) {
        try {
            // The loop keeps overwriting the name, so the wallet of the last user row wins. With
            // no rows the name stays empty, and getBalanceBTC is called with an empty walletName.
            val btcWalletName = Ref.ObjectRef<String>().apply { element = "" }
            for (user in activity.dbh.readUserData()) {
                btcWalletName.element = user.btcWallet
            }
            // BalanceResponseHandler is getBalanceBTC's callback, so it receives the split balance
            // list or ["", "0"]. amount goes from its Double text into BigDecimal and out as plain
            // text, e.g. 1.0E-5 becomes 0.000010. Each Ref.ObjectRef is a shared mutable box, so
            // whatever holds it reads, and can replace, the same element.
            getBalanceBTC(btcWalletName.element, fromAddress, activity.applicationContext, BalanceResponseHandler(activity, "BTC",
                BigDecimal(amount.toString()).toPlainString(), Ref.ObjectRef<String>().apply { element = "" }, btcWalletName,
                Ref.ObjectRef<String>().apply { element = fromAddress }, toAddress, this,
                Ref.ObjectRef<String>().apply { element = privateKey }, Ref.ObjectRef<String>().apply { element = "" }, fee))
            commonLib.appendLog("${sdf.format(Date())} - Successfully sendBTC operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            commonLib.showErrorDialog(activity, "Error Occured", "Send BTC operation failed")
        }
    }
}
