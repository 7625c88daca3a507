/*
 * Saves a service-charge transfer as a "Send Fee" transaction from walletAddress to scEthAddr. It
 * stamps the transaction with the current time and calls deleteTXDataClient only after the insert.
 */
package com.solrelix.obc.wowoo

import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * amountSC is a shared reference, so the value stored is whatever its element holds when invoke
 * runs, not when the callback was built.
 */
internal class SendFeeCallback (private val outer:ServiceChargeWorker, private val amountSC : Ref.ObjectRef<String>): (String, String, String,String) -> Unit {
    override fun invoke(txid: String, status: String, st: String,coinSell: String) {
        val timestamp2 = outer.outer.sdf.format(Date())
        val tx = TXListDataTx()
        tx.sf = outer.outer.walletAddress
        tx.st = outer.outer.scEthAddr
        tx.ctype = coinSell
        tx.sv = amountSC.element
        tx.timestamp = timestamp2.toString()
        tx.txtype = "Send Fee"
        tx.txid = txid
        tx.txstatus = status
        tx.fee = st
        outer.outer.dbh.insertTX(tx)
        outer.outer.dbh.deleteTXDataClient()
    }
}
