/*
 * Completes a successful sale on the UI thread. It rewrites the shared txLIst record with the
 * broadcast hash and a Success status, notifies both sockets, shows a success dialog and stores
 * the record. It then runs the servicecharge task with the same sale inputs plus the hash.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class TransactionSentRunnable(private val broadcastCallback: BroadcastResultCallback, private val finalResult: String) : Runnable {
    override fun run() {
        val validateCallback = broadcastCallback.validateCallback
        val callback = validateCallback.callback
        val activity = callback.activity
        val txLIst = callback.txLIst
        txLIst.sf = callback.ethWalletAddress.element
        txLIst.st = callback.receiveAddress
        // The coin type is set to "LES" here, whatever RawTransactionResultRunnable chose earlier.
        txLIst.ctype = "LES"
        txLIst.sv = validateCallback.priceSell.element
        txLIst.timestamp = validateCallback.now
        txLIst.txtype = "Sell"
        txLIst.txid = finalResult
        txLIst.txstatus = "Success"
        // The fee is recorded as pending; a fee of "0.01" becomes "Waiting 0.01".
        txLIst.fee = "Waiting " + activity.fee
        callback.socket.emit("SellConfirmation", "yes", activity.room, finalResult, callback.ethWalletAddress.element)
        // The second socket is sent deleteWowoo with the room only on this success path.
        callback.socketN.emit("deleteWowoo", activity.room)

        val dialog = Dialog(activity)

        dialog.setContentView(R.layout.dialog_box)
        val resultimage: ImageView = dialog.findViewById(R.id.resultImage) as ImageView
        val resultTextView: TextView = dialog.findViewById(R.id.result) as TextView
        val messageTextView: TextView = dialog.findViewById(R.id.message) as TextView
        resultimage.setImageResource(R.drawable.checked2red)
        resultTextView.text = "Transaction send successful!"
        messageTextView.text = finalResult
        val submitButton: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        submitButton.setOnClickListener(DialogCancelClickListener(dialog))
        dialog.setOnCancelListener(TransactionCancelListener(activity))
        dialog.show()
        activity.dbh.insertTX(txLIst)

        // Started after the record is inserted; the non-null assertions throw if the context or
        // wallet address is null.
        sell_confirmation.servicecharge(activity.applicationContext!!, callback.receiveAddress.trim(), callback.price.trim(), callback.ethWalletAddress.element!!.trim(), callback.passkey.element.trim(), activity.fee, callback.coin, finalResult, activity, activity.dbh).execute()
    }
}
