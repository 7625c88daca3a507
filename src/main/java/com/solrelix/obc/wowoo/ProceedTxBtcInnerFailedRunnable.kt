/*
 * Handles a BTC transaction whose raw data failed to decode. It stores the buy and withdrawal
 * records, sends BuyStatus and then EndTransaction for ex_id, and shows a fixed failure message.
 * Cancelling the dialog, either directly or through its OK button, is handled by
 * ProceedTxBtcInnerFailedCancel, which opens the transaction screen. The activity, database helper
 * and socket live on outer.outer.outer, and the trade fields live on outer.outer.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.TextView

internal class ProceedTxBtcInnerFailedRunnable(
    var outer: ProceedTxBtcInnerHandler,
    private var result: String
) : Runnable {
    override fun run() {
        //do insert buy transaction
        outer.outer.outer.commonLib.insertTXBuy(outer.outer.outer.applicationContext!!,
            outer.outer.outer.coinToReceive,outer.outer.tx_id, outer.outer.seller_addr, outer.outer.userData, outer.outer.outer.dbh)

        //do insert withdrawal transaction
        outer.outer.outer.commonLib.insertTXWD(outer.outer.outer.applicationContext!!,
            outer.outer.outer.coinToPay,outer.outer.outer.addr, result, outer.outer.sTo, outer.outer.sFee, outer.outer.outer.dbh)


        // socket emit
        outer.outer.outer.socket.emit("BuyStatus",outer.outer.ex_id,outer.res, outer.outer.outer.coinToPay, outer.outer.sTo)
        outer.outer.outer.socket.emit("EndTransaction", outer.outer.ex_id)

        //dissmiss and go to transaction fragment
        val dialog = Dialog(outer.outer.outer)
        dialog.setContentView(R.layout.buy_failed)
        val txtNote = dialog.findViewById<TextView>(R.id.textView3)
        val txtMsg = dialog.findViewById<TextView>(R.id.message)
        txtNote.text = "Transaction failed: "
        txtMsg.text = "Failed to decode raw transaction. Raw hash been tampered"
        val btnDismiss  = dialog.findViewById<Button>(R.id.btnOkaylah)
        btnDismiss.setOnClickListener(ProceedTxBtcInnerFailedDismiss(dialog))
        // outer is public so that the cancel listener, which is given this runnable, can reach the
        // activity through outer.outer.outer.
        dialog.setOnCancelListener(ProceedTxBtcInnerFailedCancel(this))
        dialog.show()
    }
}
