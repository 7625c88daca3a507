/*
 * Fills the transaction record shared through the coin step's outer chain with the seller,
 * receiver, WWB, price and current time. It then reports the record as failed through finishSale,
 * naming the ETH the fee needs.
 */
package com.solrelix.obc.wowoo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A WWB sale whose transaction fee (ethReceived) is more than the seller's ETH balance: it is stored
 * and reported as failed.
 */
class BalanceTooLowRunnable(private val callback: BalanceCallback, private val ethReceived: Double) : Runnable {
    override fun run() {
        val coin = callback.outer
        val tx = coin.outer.outer.txLIst
        tx.sf = coin.ethWalletAddress.element
        tx.st = coin.receiveAddress
        tx.ctype = "WWB"
        tx.sv = coin.price
        // Dated in the yyyy/MM/dd HH:mm:ss pattern used for the stored transaction rows.
        tx.timestamp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
        tx.fee = ""
        finishSale(coin.outer.outer.outer, tx, false, "Transaction failed!",
            "Not enough ETH balance in your wallet for transaction fee. You must have at least $ethReceived ETH",
            coin.ethWalletAddress.element)
    }
}
