/*
 * Turns one service-charge outcome into a "Send Fee" transaction row. The row is stored through
 * dbh, and then the client transaction data is deleted.
 */
package com.solrelix.obc.wowoo

import java.util.Date
import kotlin.jvm.internal.Ref

internal class ServiceChargeSaveCallback(
    internal val outer: ServiceChargeTask,
    internal val amountSC: Ref.ObjectRef<String>
) : Function4<String, String, String, String, Unit> {
    override fun invoke(
        result: String,
        status: String,
        fee: String,
        coinSell: String
    ) {
        // The timestamp is taken when the save happens, formatted with the shared sdf of
        // outer.outer.
        val currentTimeStamp = outer.outer.sdf.format(Date())
        val newTx = TXListDataTx()
        newTx.sf = outer.outer.walletAddress
        newTx.st =
            outer.outer.scEthAddr
        newTx.ctype = coinSell
        newTx.sv = amountSC.element

        newTx.timestamp = currentTimeStamp.toString()
        newTx.txtype = "Send Fee"
        newTx.txid = result
        newTx.txstatus = status
        newTx.fee = fee

        outer.outer.dbh.insertTX(newTx)

        // deleteTXDataClient runs only after insertTX, so the fee row is stored before the client
        // data is cleared.
        outer.outer.dbh.deleteTXDataClient()
    }
}
