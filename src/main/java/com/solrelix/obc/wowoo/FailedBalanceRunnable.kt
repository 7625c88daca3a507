/*
 * Runs when a sell is refused for too low a balance. It looks up the coin and value stored for the
 * room's order and maps the coin to a short code and wallet. It then fills the shared txList
 * record as a failed sell, tells the server "no" over the socket, and saves the record. Last, it
 * shows a failure dialog whose button and cancel handling are given to the two listener classes.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * res is sent as the amount in the "no" reply.
 */
internal class FailedBalanceRunnable(internal val outer: BtcBalanceScope, private val res: Double) : Runnable {

    override fun run() {
        var coin = ""; var value = ""

        /** Look up the coin and value of the sell entry, stored under its order id (the room) */
        // Coin and value keep the last row read; with no rows both stay empty strings.
        val resultGetWallet = outer.outer.outer.outer.outer.dbh.readData(outer.outer.outer.outer.outer.room)
        for (x in resultGetWallet){
            coin = x.sCoin
            value = x.sValue

        }
        // The pattern gives strings like "2000/01/31 13:05:09" in the device's default locale.
        val dt = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        val currentTimeStamp: String = dt.format(Date())

        // Each recognised branch replaces coin with its short code. For example, with two userData
        // rows and coin "Bitcoin", row one sets coin to "BTC" and btcWalletName; row two then sees
        // "BTC" and matches no branch. A coin name not listed leaves coin, mwt and both wallet
        // names unchanged.
        var mwt = ""
        for (x in outer.outer.outer.outer.userData) {
            when (coin) {
                "Wowbit" -> {
                    mwt = x.ethWallet
                    coin = "WWB"
                    outer.outer.walletName = mwt
                }
                "Ethereum" -> {
                    mwt = x.ethWallet
                    coin = "ETH"
                    outer.outer.walletName = mwt
                }
                "Liberty" -> {
                    mwt = x.ethWallet
                    coin = "LES"
                    outer.outer.walletName = mwt
                }
                "Bitcoin" -> {
                    mwt = x.btcWallet
                    coin = "BTC"
                    outer.outer.btcWalletName = mwt
                }
            }
        }



        /** Add transaction to the database */
        outer.outer.outer.outer.txList.sf = outer.outer.btcWalletAddress
        // txList is one shared record on the outer object, so every field is overwritten here
        // before it is inserted.
        outer.outer.outer.outer.txList.st = outer.outer.receiveAddress
        outer.outer.outer.outer.txList.ctype = coin
        outer.outer.outer.outer.txList.sv = value
        outer.outer.outer.outer.txList.timestamp = currentTimeStamp
        outer.outer.outer.outer.txList.txtype = "Sell"
        // txid holds the failure text rather than a hash, since no transaction was sent.
        outer.outer.outer.outer.txList.txid = "Your balance did not reach our minimum amount to make a transaction including fee charge."
        outer.outer.outer.outer.txList.fee = ""
        outer.outer.outer.outer.txList.txstatus = "Failed"


        // The server is told before the local row is written and before the dialog appears.
        outer.outer.outer.outer.outer.socket.emit("SellConfirmation","no",outer.outer.outer.outer.outer.room,res, outer.outer.btcWalletAddress)
        outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.txList)
        // The dialog is attached to the outermost object, which is used here as the Android
        // context.
        val dialog = Dialog(outer.outer.outer.outer.outer)
        dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
        val logo           = dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage)     as ImageView
        val result         = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result)          as TextView
        val message        = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message)         as TextView

        logo.setImageResource(com.solrelix.obc.wowoo.R.drawable.cancel2red)
        result.text = "Transaction Failed"
        message.text = "Your balance did not reach our minimum amount to make a transaction including fee charge."

        val okay = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)as Button

        // Tapping OK only closes the dialog, while the cancel listener gets this runnable so it
        // can reach the outer objects.
        okay.setOnClickListener(FailedBalanceOkayListener(dialog))
        dialog.setOnCancelListener(FailedBalanceCancelListener(this))
        dialog.show()
    }
}
