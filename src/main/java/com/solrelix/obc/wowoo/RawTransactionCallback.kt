/*
 * Sets the sale's common fields on the shared tx first, then branches. Validation and broadcast
 * reply through callbacks. Every exit, failed or sent, ends in finish, which switches to the UI
 * thread before storing and reporting.
 */
package com.solrelix.obc.wowoo

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The raw BTC transaction BalanceResponseHandler created for a sale: an error text (under 50
 * characters or with a space) fails the sale, a transaction is validated and broadcast. The sale is
 * then stored and reported, and a sent sale with a service charge of at least 0.00001 pays it.
 */
class RawTransactionCallback(private val outer: BalanceResponseHandler) : (String) -> Unit {
    private val tx = TXListDataTx()

    override fun invoke(res: String) {
        val activity = outer.activity
        tx.sf = outer.btcWalletAddress.element
        tx.st = outer.receiveAddress
        tx.ctype = outer.coin
        tx.sv = outer.price
        tx.timestamp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
        tx.fee = ""
        // A transaction must be at least 50 characters long with no space. For example,
        // "Insufficient funds" fails both tests and becomes the failure message.
        if (res.length < 50 || res.contains(" ")) {
            finish(res, false)
        } else {
            outer.btcFunction.validateRawTransactionBtc(activity.applicationContext, res) { validated ->
                if (validated == "errorRpcError: -22 TX decode failed") {
                    finish(validated, false)
                } else {
                    val txid = try {
                        val json = JSONObject(validated)
                        // The txid is the value under the JSON object's first key. An object with
                        // no keys makes toJSONArray return null, and the !! then throws into the
                        // catch.
                        json.toJSONArray(json.names())!!.get(0).toString()
                    } catch (e: Exception) {
                        finish(validated, false)
                        return@validateRawTransactionBtc
                    }
                    // result[1] of the broadcast reply is both the message and the verdict: any
                    // space in it marks the sale failed.
                    outer.btcFunction.broadcastRawTransactionBtc(activity.applicationContext, res,
                        txid) { result ->
                        finish(result[1], !result[1].contains(" "))
                    }
                }
            }
        }
    }

    private fun finish(result: String, sent: Boolean) {
        val activity = outer.activity
        activity.runOnUiThread {
            finishSale(activity, tx, sent, if (sent) "Transaction send successful!" else "Transaction failed!",
                result, outer.btcWalletAddress.element)
            // The service charge is paid only for a sent sale. For example, a calcFee of 0.000005
            // is below the 0.00001 floor and is skipped.
            if (sent && outer.calcFee >= 0.00001) {
                sell_confirmation.servicecharge(activity.applicationContext, outer.receiveAddress.trim(), outer.price.trim(),
                    outer.btcWalletAddress.element.trim(), outer.passkey.element.trim(), activity.fee, outer.coin, result,
                    activity, activity.dbh).execute()
            }
        }
    }
}
