/*
 * Fills a WWB sale record from the seller's LES address and the price, then chains create,
 * validate and broadcast through ETHfunction callbacks. Every end of that chain calls done, which
 * posts finishSale to the UI thread with the result text and whether it counts as sent.
 */
package com.solrelix.obc.wowoo

import android.os.CountDownTimer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The WWB branch of the seller's agree flow.
 */
class SellWWBtoWWB {
    /**
     * Sends the sold WWB from the seller's wallet to the buyer at sellAd: the transfer is created,
     * validated and broadcast, then stored and reported to the buyer's room.
     */
    fun confirm(sellAd: String, priceNum: String, userData: List<UserData>, txList: TXListDataTx, countDownTimer: CountDownTimer, activity: sell_confirmation) {
        countDownTimer.cancel()
        // WWB is sent from the LES wallet, as in AgreeRunnable.
        var address = ""
        var passkey = ""
        // Both loops keep their last row; the passkey is extra6 of the last rud6 row.
        for (user in userData) address = user.lesWalletAddress
        for (user in activity.dbh.rud6()) passkey = user.extra6
        txList.sf = address
        txList.st = sellAd
        txList.ctype = "WWB"
        txList.sv = priceNum
        txList.timestamp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
        // The fee stays empty on every outcome, unlike ValidatedTxCallback, which records the
        // pending fee on success.
        txList.fee = ""
        val eth = activity.ethFunction
        // This is posted to the UI thread because finishSale builds and shows a dialog.
        val done = { result: String, sent: Boolean ->
            activity.runOnUiThread {
                finishSale(activity, txList, sent, if (sent) "Transaction send successful!" else "Transaction failed!", result, address)
            }
        }
        // Any failed step ends the chain with its own text as the result. Success needs a
        // broadcast reply with no space that is not the duplicate-in-chain error.
        eth.createRawTransactionErc20(sellAd, priceNum, address, passkey, activity.fee, "WWB") { raw ->
            // An error text is short or holds a space; a raw transaction is neither.
            if (raw.length < 50 || raw.contains(" ")) done(raw, false)
            else eth.validateRawTransaction(raw) { valid ->
                if (valid == "Invalid raw transaction hash!") done(valid, false)
                else eth.broadcastRawTransaction(raw) { final ->
                    done(final, final != "errorRpcError: -27 Transaction already in block chain" && !final.contains(" "))
                }
            }
        }
    }
}
