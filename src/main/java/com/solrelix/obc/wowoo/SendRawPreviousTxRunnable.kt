/*
 * Failure path of the ETH sale broadcast when the chain already holds the previous transaction. It
 * fills the whole record as a failed ETH sell, tells the buyer's room "no", stores the record and
 * shows a failure dialog. All values come through the chain of outer references back to the
 * callbacks that started the sale.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * Six levels up holds the record and seven levels up is the activity that gives the dialog
 * context, intent, socket, room and database. The wallet and receiving addresses sit four levels
 * up, and the price and time two levels up.
 */
class SendRawPreviousTxRunnable(val outer: SendRawTransactionCallback, val finalResult: String) :Runnable {
    override fun run() {
        // Same failure record as for an invalid hash, but the txid is the result passed in here,
        // not the earlier response.
        outer.outer.outer.outer.outer.outer.txLIst.sf = outer.outer.outer.outer.ethWalletAddress.element
        outer.outer.outer.outer.outer.outer.txLIst.st = outer.outer.outer.outer.receiveAddress
        outer.outer.outer.outer.outer.outer.txLIst.ctype = "ETH"
        outer.outer.outer.outer.outer.outer.txLIst.sv = outer.outer.priceSell.element
        outer.outer.outer.outer.outer.outer.txLIst.timestamp = outer.outer.now.toString()
        outer.outer.outer.outer.outer.outer.txLIst.txtype = "Sell"
        outer.outer.outer.outer.outer.outer.txLIst.txid = finalResult
        outer.outer.outer.outer.outer.outer.txLIst.txstatus = "Failed"
        outer.outer.outer.outer.outer.outer.txLIst.fee = ""
        // The "no" confirmation carries finalResult as the transaction id.
        outer.outer.outer.outer.outer.outer.outer.socket.emit(
            "SellConfirmation", "no", outer.outer.outer.outer.outer.outer.outer.room, finalResult,outer.outer.outer.outer.ethWalletAddress.element
        )
        // The dialog is bound to that activity, so the activity must still be showing when this
        // runs.
        val dialog = Dialog(outer.outer.outer.outer.outer.outer.outer)
        dialog.setContentView(R.layout.dialog_box)
        val result_image =
            dialog.findViewById<View>(R.id.resultImage) as ImageView
        val result_text =
            dialog.findViewById<View>(R.id.result) as TextView
        val message =
            dialog.findViewById<View>(R.id.message) as TextView
        result_image.setImageResource(R.drawable.cancel2red)
        // The title names the previous-transaction cause, while the message shows the raw result
        // text.
        result_text.text ="Transaction failed because previous transaction already exist!"
        message.text = finalResult
        val dialogButton =
            dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        dialogButton.setOnClickListener(CancelDialogListener(dialog))
        // Cancelling by button or back both open WOWOO on the transaction fragment.
        dialog.setOnCancelListener {
            val intent = Intent(outer.outer.outer.outer.outer.outer.outer, WOWOO::class.java)
            intent.putExtra("changeFragment","transaction")
            outer.outer.outer.outer.outer.outer.outer.startActivity(intent)
        }
        // The record is stored before the dialog is shown, so the failure is kept whatever the
        // user does next.
        outer.outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.outer.txLIst)
        dialog.show()
    }

}
