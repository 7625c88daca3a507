/*
 * Does the same job as PreviousTxRunnable, but for the second BTC broadcast path, so every chain
 * is one outer level deeper. It fills the shared txList record as a failed "Sell" of type "BTC"
 * with finalResult[1] as its id. It then sends the "no" reply and builds the failure dialog. The
 * cancel handler is an inline anonymous listener rather than a separate class. OK cancels the
 * dialog, the handler restarts WOWOO on its transaction fragment, and the record is inserted just
 * before the dialog appears.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * finalResult needs an element at index 1, or the txid and message lines throw.
 */
internal class PreviousTxRunnableB(private val outer: BtcSecondBroadcastScope, private val finalResult: Array<String>) : Runnable {

    override fun run() {
        /** Add transaction to the database */
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.sf = outer.outer.outer.outer.outer.outer.outer.btcWalletAddress
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.st = outer.outer.outer.outer.outer.outer.outer.receiveAddress
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.ctype = "BTC"
        // priceSell and now are read from the third outer object, while the addresses and room are
        // read further out.
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.sv = outer.outer.outer.priceSell
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.timestamp = outer.outer.outer.now.toString()
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.txtype = "Sell"
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.txid =
            finalResult[1]
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.txstatus = "Failed"
        outer.outer.outer.outer.outer.outer.outer.outer.outer.txList.fee = ""


        // Sends the full finalResult array and the BTC wallet address with the "no" reply.
        outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.socket.emit("SellConfirmation","no",
            outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.room,finalResult,outer.outer.outer.outer.outer.outer.outer.btcWalletAddress)
        // The tenth outer object is both the dialog context and the Intent context in the cancel
        // handler.
        val dialog = Dialog(outer.outer.outer.outer.outer.outer.outer.outer.outer.outer)
        dialog.setContentView(R.layout.dialog_box)
        val logo           = dialog.findViewById(R.id.resultImage)     as ImageView
        val result         = dialog.findViewById(R.id.result)          as TextView
        val message        = dialog.findViewById(R.id.message)         as TextView

        logo.setImageResource(R.drawable.cancel2red)
        result.text = "Transaction failed because previous transaction already exist!"
        message.text = finalResult[1]


        val cancel = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)as Button
        // The button only cancels, so the screen change happens in the cancel handler alone.
        cancel.setOnClickListener(PreviousTxDismissListenerB(dialog))
        // Inside this object, outer still means the runnable's field, so the chain reaches the
        // same object that created the dialog.
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                val sell = Intent(
                    outer.outer.outer.outer.outer.outer.outer.outer.outer.outer,
                    WOWOO::class.java
                )
                sell.putExtra("changeFragment", "transaction")
                outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.startActivity(sell)
            }
        })
        // The row is saved before show(), so it exists even if the dialog is never dismissed.
        outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.outer.outer.outer.outer.txList)
        dialog.show()
    }
}
