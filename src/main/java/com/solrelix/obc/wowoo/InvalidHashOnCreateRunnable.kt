/*
 * Runs after BTC validation reports an invalid hash. It fills txList with the failed sell, reports
 * the rejection on the socket and builds the failure dialog. It then stores the record and shows
 * the dialog. txList is reached through seven outer links, and the socket, room, database and
 * context through eight.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * Records a BTC sell rejected for an invalid raw transaction hash, reports it and shows the
 * server's message.
 */
internal class InvalidHashOnCreateRunnable(private val outer: BtcValidateScope, private val result: String) : Runnable {

    override fun run() {
        /** Add transaction to the database */
        outer.outer.outer.outer.outer.outer.outer.txList.sf = outer.outer.outer.outer.outer.btcWalletAddress
        outer.outer.outer.outer.outer.outer.outer.txList.st = outer.outer.outer.outer.outer.receiveAddress
        // ctype and txtype are fixed values, because this runnable only records BTC sells.
        outer.outer.outer.outer.outer.outer.outer.txList.ctype = "BTC"
        outer.outer.outer.outer.outer.outer.outer.txList.sv = outer.priceSell
        // The timestamp is whatever toString of now gives, unlike the formatted time used in the
        // balance failure.
        outer.outer.outer.outer.outer.outer.outer.txList.timestamp = outer.now.toString()
        outer.outer.outer.outer.outer.outer.outer.txList.txtype = "Sell"
        // The server's result text is kept in the txid field so it appears in the transaction
        // list.
        outer.outer.outer.outer.outer.outer.outer.txList.txid =
            result
        outer.outer.outer.outer.outer.outer.outer.txList.txstatus = "Failed"
        outer.outer.outer.outer.outer.outer.outer.txList.fee = ""


        // Reports res from two levels out, not this runnable's result text.
        outer.outer.outer.outer.outer.outer.outer.outer.socket.emit("SellConfirmation","no", outer.outer.outer.outer.outer.outer.outer.outer.room,outer.outer.res, outer.outer.outer.outer.outer.btcWalletAddress)
        // The dialog's context is the object eight links out, the same one that later starts WOWOO
        // and inserts the record.
        val dialog = Dialog(outer.outer.outer.outer.outer.outer.outer.outer)
        dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)


        // The three views must exist in dialog_box; findViewById returns null for a missing id,
        // and the cast then throws.
        val logo           = dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage)     as ImageView
        // This local shadows the result property, so the message below must use this.result.
        val result         = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result)          as TextView
        val message        = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message)         as TextView

        logo.setImageResource(com.solrelix.obc.wowoo.R.drawable.cancel2red)
        result.text = "Transaction failed with invalid raw transaction hash!"
        message.text =  this.result
        val cancel = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)as Button
        cancel.setOnClickListener(InvalidHashDismissListener(dialog))
        // On cancel the main activity is reopened on its transaction fragment.
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                // The current activity is not finished here, so WOWOO opens on top of it on the
                // transaction fragment.
                val sell = Intent(
                    outer.outer.outer.outer.outer.outer.outer.outer,
                    WOWOO::class.java
                )
                sell.putExtra("changeFragment", "transaction")
                outer.outer.outer.outer.outer.outer.outer.outer.startActivity(
                    sell
                )
            }
        })
        // The record is inserted after the dialog is built but before it is shown.
        outer.outer.outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.outer.outer.txList)

        // The dialog appears only after insertTX has returned, so the record already exists by the
        // time the user can tap Okay.
        dialog.show()
    }
}
