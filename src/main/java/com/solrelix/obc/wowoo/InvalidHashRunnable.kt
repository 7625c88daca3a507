/*
 * Records an Ethereum sell as failed when the raw transaction hash is rejected, and shows the
 * reason. It fills the shared txLIst record from the sell callback's state, sends a "no"
 * SellConfirmation with the wallet address, and builds a failure dialog. Cancelling the dialog,
 * including through its OK button, reopens WOWOO on its transaction screen. The record is saved
 * just before the dialog is shown.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * result is the text shown as the dialog message.
 */
class InvalidHashRunnable(val outer: EthSellCallback, val result: String) : Runnable{
    override fun run() {
        // The address and the sell price are read through .element on the callback's holders.
        outer.outer.outer.outer.outer.txLIst.sf = outer.outer.outer.ethWalletAddress.element
        outer.outer.outer.outer.outer.txLIst.st = outer.outer.outer.receiveAddress
        outer.outer.outer.outer.outer.txLIst.ctype = "ETH"
        outer.outer.outer.outer.outer.txLIst.sv = outer.priceSell.element
        outer.outer.outer.outer.outer.txLIst.timestamp = outer.now.toString()
        outer.outer.outer.outer.outer.txLIst.txtype = "Sell"
        // txid stores the res value kept two levels out, which is also sent to the server.
        outer.outer.outer.outer.outer.txLIst.txid = outer.outer.res
        outer.outer.outer.outer.outer.txLIst.txstatus = "Failed"
        outer.outer.outer.outer.outer.txLIst.fee = ""
        outer.outer.outer.outer.outer.outer.socket.emit(
            "SellConfirmation", "no",
            outer.outer.outer.outer.outer.outer.room, outer.outer.res,outer.outer.outer.ethWalletAddress.element
        )
        val dialog = Dialog(outer.outer.outer.outer.outer.outer)
        dialog.setContentView(R.layout.dialog_box)
        val result_image =
            dialog.findViewById<View>(R.id.resultImage) as ImageView
        val result_text =
            dialog.findViewById<View>(R.id.result) as TextView
        val message =
            dialog.findViewById<View>(R.id.message) as TextView
        result_image.setImageResource(R.drawable.cancel2red)
        result_text.text = "Transaction failed with invalid raw transaction hash!"
        message.text = result
        val dialogButton =
            dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        // OK cancels rather than dismisses, which triggers the cancel listener below.
        dialogButton.setOnClickListener(CancelDialogListener(dialog))
        // The extra "changeFragment" = "transaction" asks WOWOO to open its transaction view.
        dialog.setOnCancelListener {
            val intent = Intent(outer.outer.outer.outer.outer.outer, WOWOO::class.java)
            intent.putExtra("changeFragment", "transaction")
            outer.outer.outer.outer.outer.outer.startActivity(intent)
        }
        outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.txLIst)
        dialog.show()
    }

}
