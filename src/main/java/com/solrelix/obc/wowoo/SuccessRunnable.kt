/*
 * Handles a successful sell and finishes it in order: fills the txLIst record, emits to two
 * sockets, shows a result dialog, stores the record through dbh, and starts servicecharge. All
 * state comes through chains of outer references. The object seven links up serves as the Context
 * and holds fee, socket, socketN, room and dbh. The one four links up holds the addresses, price,
 * passkey and coin. The one six links up holds txLIst.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * finalResult serves as the transaction id in the record, the socket message, the dialog text and
 * the service charge call.
 */
class SuccessRunnable(val outer: SendRawTransactionCallback, val finalResult: String):Runnable {
    override fun run() {
        outer.outer.outer.outer.outer.outer.txLIst.sf = outer.outer.outer.outer.ethWalletAddress.element
        outer.outer.outer.outer.outer.outer.txLIst.st = outer.outer.outer.outer.receiveAddress
        outer.outer.outer.outer.outer.outer.txLIst.ctype = "ETH"
        outer.outer.outer.outer.outer.outer.txLIst.sv = outer.outer.priceSell.element
        outer.outer.outer.outer.outer.outer.txLIst.timestamp = outer.outer.now.toString()
        outer.outer.outer.outer.outer.outer.txLIst.txtype = "Sell"
        outer.outer.outer.outer.outer.outer.txLIst.txid = finalResult
        outer.outer.outer.outer.outer.outer.txLIst.txstatus = "Success"
        // The stored fee carries a prefix, e.g. a fee of "0.001" is stored as "Waiting 0.001".
        outer.outer.outer.outer.outer.outer.txLIst.fee =
            "Waiting " + outer.outer.outer.outer.outer.outer.outer.fee
        // The confirmation sends "yes", the room, the transaction id and the ETH address, in that
        // order.
        outer.outer.outer.outer.outer.outer.outer.socket.emit(
            "SellConfirmation", "yes",
            outer.outer.outer.outer.outer.outer.outer.room, finalResult,outer.outer.outer.outer.ethWalletAddress.element
        )
        // The second socket gets only the room, under the event "deleteWowoo".
        outer.outer.outer.outer.outer.outer.outer.socketN.emit(
            "deleteWowoo",
            outer.outer.outer.outer.outer.outer.outer.room
        )
        val dialog = Dialog(outer.outer.outer.outer.outer.outer.outer)
        dialog.setContentView(R.layout.dialog_box)
        val result_image = dialog.findViewById<View>(R.id.resultImage) as ImageView
        val result_text = dialog.findViewById<View>(R.id.result) as TextView
        val message = dialog.findViewById<View>(R.id.message) as TextView
        result_image.setImageResource(R.drawable.checked2red)
        result_text.text = "Transaction sell successful!"
        message.text = finalResult
        // This id comes from com.solrelix.obc.WOWOO.R, not from this package's R.
        val dialogButton = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        dialogButton.setOnClickListener(CancelDialogListener(dialog))
        // Navigation to WOWOO with changeFragment set to "transaction" runs only when the dialog
        // is cancelled.
        dialog.setOnCancelListener {
            val intent = Intent(
                outer.outer.outer.outer.outer.outer.outer,
                WOWOO::class.java
            )
            intent.putExtra("changeFragment", "transaction")
            outer.outer.outer.outer.outer.outer.outer.startActivity(intent)
        }
        dialog.show()
        // The insert comes after every txLIst field above is set, so the stored row is complete.
        outer.outer.outer.outer.outer.outer.outer.dbh.insertTX(
            outer.outer.outer.outer.outer.outer.txLIst
        )
        // The service charge task gets trimmed values plus the transaction id, and it starts only
        // after the record is stored.
        sell_confirmation.servicecharge(
            outer.outer.outer.outer.outer.outer.outer.applicationContext!!,
            outer.outer.outer.outer.receiveAddress.trim(),
            outer.outer.outer.outer.price.trim(),
            outer.outer.outer.outer.ethWalletAddress.element.trim(),
            outer.outer.outer.outer.passkey.element.trim(),
            outer.outer.outer.outer.outer.outer.outer.fee,
            outer.outer.outer.outer.coin,
            finalResult,
            outer.outer.outer.outer.outer.outer.outer as AppCompatActivity,
            outer.outer.outer.outer.outer.outer.outer.dbh
        ).execute()
    }

}
