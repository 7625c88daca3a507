/*
 * Handles the raw-transaction result on the UI thread. It fills the shared txLIst record from the
 * local database, the user's wallets and the result. A well-formed raw transaction is then passed
 * to validateRawTransaction. Otherwise the sale fails: a "no" SellConfirmation is emitted over the
 * socket, a failure dialog whose cancel goes to TransactionCancelListener is shown, and the record
 * is stored through dbh.insertTX.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

class RawTransactionResultRunnable(private val callback: BalanceReceivedCallback, private val res: String) : Runnable {
    override fun run() {
        val activity = callback.activity
        val txLIst = callback.txLIst
        var selectCoinName = ""
        val priceSell = Ref.ObjectRef<String>()
        priceSell.element = ""

        // Each row overwrites both values, so the last row for the room wins; with no rows the
        // coin name stays empty and no wallet is set below.
        for (data in activity.dbh.readData(activity.room)) {
            selectCoinName = data.sCoin
            priceSell.element = data.sValue
        }

        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        val now = sdf.format(Date())

        // A matched name is replaced by a ticker that matches no branch, so only the first user
        // entry can set a wallet; e.g. "Bitcoin" sets btcWalletName from that entry and becomes
        // "BTC".
        for (data in callback.userData) {
            when (selectCoinName) {
                "Ethereum" -> {
                    callback.walletName.element = data.ethWallet
                    selectCoinName = "ETH"
                }
                "Wowbit" -> {
                    callback.walletName.element = data.ethWallet
                    selectCoinName = "WWB"
                }
                "Bitcoin" -> {
                    callback.btcWalletName.element = data.btcWallet
                    selectCoinName = "BTC"
                }
                "Liberty" -> {
                    callback.walletName.element = data.ethWallet
                    selectCoinName = "LES"
                }
            }
        }

        // txid holds the raw result whether it is a transaction or error text, and fee is cleared.
        with(txLIst) {
            sf = callback.ethWalletAddress.element
            st = callback.receiveAddress
            ctype = selectCoinName
            sv = priceSell.element
            timestamp = now
            txtype = "Sell"
            txid = res
            fee = ""
        }

        // Known error texts are matched case-insensitively, so "Insufficient Funds" takes the
        // failure branch.
        val errorMsg: String = res.lowercase()

        if (errorMsg != "insufficient funds" && errorMsg != "amount too small" && errorMsg != "invalid amount" && errorMsg != "invalid address") {
            // A candidate raw transaction must be at least 50 characters with no space; a
            // 40-character string or any message with spaces fails the sale.
            if (res.length >= 50 && !res.contains(" ")) {
                // The shared priceSell reference and timestamp travel on for later steps to reuse.
                val validateResultCallback = ValidateResultCallback(callback, res, priceSell, now)
                activity.ethFunction.validateRawTransaction(res, validateResultCallback)
            } else {
                txLIst.txstatus = "Failed"
                callback.socket.emit("SellConfirmation", "no", activity.room, res, callback.ethWalletAddress.element)

                val dialog = Dialog(activity)

                dialog.setContentView(R.layout.dialog_box)
                val resultimage: ImageView = dialog.findViewById(R.id.resultImage) as ImageView
                val resultTextView: TextView = dialog.findViewById(R.id.result) as TextView
                val messageTextView: TextView = dialog.findViewById(R.id.message) as TextView
                resultimage.setImageResource(R.drawable.cancel2red)
                resultTextView.text = "Transaction failed!"
                messageTextView.text = res
                val submitButton: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                submitButton.setOnClickListener(DialogCancelClickListener(dialog))
                // However the dialog is dismissed, control goes to TransactionCancelListener.
                dialog.setOnCancelListener(TransactionCancelListener(activity))
                dialog.show()
                // The record is stored with txstatus "Failed" after the dialog is shown.
                activity.dbh.insertTX(txLIst)

            }
        } else {
            // Same failure handling as above, for the four known error texts.
            txLIst.txstatus = "Failed"
            callback.socket.emit("SellConfirmation", "no", activity.room, res, callback.ethWalletAddress.element)

            val dialog = Dialog(activity)

            dialog.setContentView(R.layout.dialog_box)
            val resultimage: ImageView = dialog.findViewById(R.id.resultImage) as ImageView
            val resultTextView: TextView = dialog.findViewById(R.id.result) as TextView
            val messageTextView: TextView = dialog.findViewById(R.id.message) as TextView
            resultimage.setImageResource(R.drawable.cancel2red)
            resultTextView.text = "Transaction failed!"
            messageTextView.text = res
            val submitButton: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
            submitButton.setOnClickListener(DialogCancelClickListener(dialog))
            dialog.setOnCancelListener(TransactionCancelListener(activity))
            dialog.show()
            activity.dbh.insertTX(txLIst)
        }
    }
}
