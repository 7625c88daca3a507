/*
 * Builds a new transaction record from the balance handler's seller address, receive address, coin
 * and price, and stamps it with the current time. It then reports the record as failed through
 * finishSale, with the BTC minimum in the message.
 */
package com.solrelix.obc.wowoo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A BTC sale the seller's balance cannot cover with its fee and service charge (minBal): it is
 * stored and reported as failed.
 */
class BalanceWarningRunnable(private val handler: BalanceResponseHandler, private val minBal: Double) : Runnable {
    override fun run() {
        // A fresh record is made rather than reusing the chain's shared one, and no fee is
        // assigned to it.
        val tx = TXListDataTx()
        tx.sf = handler.btcWalletAddress.element
        tx.st = handler.receiveAddress
        tx.ctype = handler.coin
        tx.sv = handler.price
        tx.timestamp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
        finishSale(handler.activity, tx, false, "Insufficient balance",
            "Your balance did not reach our minimum amount to make a transaction including fee charge. You must have at least $minBal BTC",
            handler.btcWalletAddress.element)
    }
}
