/*
 * Handles a BTC broadcast that is refused because an earlier transaction already exists. It writes
 * the shared txList record as a failed sell, with finalResult[1] as its id. It sends a "no"
 * SellConfirmation carrying finalResult, then shows a dialog with that same text. OK cancels the
 * dialog, and PreviousTxCancelListener then opens the transaction screen. The record is inserted
 * after the listeners are set and before the dialog is shown.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * finalResult must hold at least two items, because index 1 is read twice.
 */
internal class PreviousTxRunnable(internal val outer: BtcBroadcastScope, private val finalResult: Array<String>) : Runnable {

    override fun run() {
        /** Add transaction to the database */
        outer.outer.outer.outer.outer.outer.outer.outer.txList.sf = outer.outer.outer.outer.outer.outer.btcWalletAddress
        outer.outer.outer.outer.outer.outer.outer.outer.txList.st = outer.outer.outer.outer.outer.outer.receiveAddress
        outer.outer.outer.outer.outer.outer.outer.outer.txList.ctype = "BTC"
        // Price and timestamp come from the scope two levels out, while the addresses come from
        // six levels out.
        outer.outer.outer.outer.outer.outer.outer.outer.txList.sv = outer.outer.priceSell
        outer.outer.outer.outer.outer.outer.outer.outer.txList.timestamp = outer.outer.now.toString()
        outer.outer.outer.outer.outer.outer.outer.outer.txList.txtype = "Sell"
        outer.outer.outer.outer.outer.outer.outer.outer.txList.txid =
            finalResult[1]
        outer.outer.outer.outer.outer.outer.outer.outer.txList.txstatus = "Failed"
        outer.outer.outer.outer.outer.outer.outer.outer.txList.fee = ""


        // The whole finalResult array and the BTC address are sent, as in the other
        // failures.
        outer.outer.outer.outer.outer.outer.outer.outer.outer.socket.emit("SellConfirmation","no",
            outer.outer.outer.outer.outer.outer.outer.outer.outer.room,finalResult,outer.outer.outer.outer.outer.outer.btcWalletAddress)
        // The ninth outer object serves as the dialog context and, through the cancel listener, as
        // the Intent context.
        val dialog = Dialog(outer.outer.outer.outer.outer.outer.outer.outer.outer)
        dialog.setContentView(R.layout.dialog_box)
        val logo           = dialog.findViewById(R.id.resultImage)     as ImageView
        val result         = dialog.findViewById(R.id.result)          as TextView
        val message        = dialog.findViewById(R.id.message)         as TextView

        logo.setImageResource(R.drawable.cancel2red)
        result.text = "Transaction failed because previous transaction already exist!"
        // The server's message at index 1 is shown as is.
        message.text = finalResult[1]

        val cancel = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)as Button
        cancel.setOnClickListener(PreviousTxDismissListener(dialog))
        dialog.setOnCancelListener(PreviousTxCancelListener(this))
        outer.outer.outer.outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.outer.outer.outer.txList)
        dialog.show()
    }
}
