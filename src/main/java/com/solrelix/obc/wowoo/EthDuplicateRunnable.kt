/*
 * Runs the duplicate-transaction outcome of an ETH buy. It passes the trade to
 * commonLib.insertTXBuy and insertTXWD, emits BuyStatus and then EndTransaction for exId, and
 * shows the buy_failed dialog. Trade fields come from the object four parents up, and the
 * activity, context and socket from the one five parents up.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.TextView

class EthDuplicateRunnable(val parent: EthTxDuplicateCallback,
                           private val finalResult: String) : Runnable {
    override fun run() {

        this.parent.parent.parent.parent.parent.commonLib
            .insertTXBuy(this.parent.parent.parent.parent.parent.applicationContext!!,
                this.parent.parent.parent.parent.parent.coinToReceive,
                this.parent.parent.parent.parent.txId, this.parent.parent.parent.parent.sellerAddr,
                this.parent.parent.parent.parent.userData, this.parent.parent.parent.parent.parent.dbh)

        this.parent.parent.parent.parent.parent.commonLib
            .insertTXWD(this.parent.parent.parent.parent.parent.applicationContext!!,
                this.parent.parent.parent.parent.parent.coinToPay, this.parent.parent.parent.parent.addr,
                this.finalResult, this.parent.parent.parent.parent.buyerAddr,
                this.parent.parent.parent.parent.feeHalf, this.parent.parent.parent.parent.parent.dbh)

        // The status event carries finalResult, the same value that insertTXWD just received.
        this.parent.parent.parent.parent.parent.socket.emit("BuyStatus",
            this.parent.parent.parent.parent.exId, this.finalResult,
            this.parent.parent.parent.parent.parent.coinToPay, this.parent.parent.parent.parent.buyerAddr)

        this.parent.parent.parent.parent.parent.socket
            .emit("EndTransaction", this.parent.parent.parent.parent.exId)

        // The dialog is built on the activity five parents up, so it needs a live activity and has
        // to run on the UI thread.
        val dialog = Dialog(this.parent.parent.parent.parent.parent)
        dialog.setContentView(R.layout.buy_failed)
        val textView = dialog.findViewById<TextView>(R.id.textView3)
        val textView2 = dialog.findViewById<TextView>(R.id.message)

        textView.text = "Transaction failed: "
        textView2.text = "Duplicate transaction found. Transaction already in block chain"

        val btn = dialog.findViewById<Button>(R.id.btnOkaylah)
        btn.setOnClickListener(DialogCancelClick3(dialog))

        // The OK button and a back press both cancel the dialog, and either way
        // ReturnToTransactionListener reopens WOWOO on the transaction fragment.
        dialog.setOnCancelListener(ReturnToTransactionListener(this))

        dialog.show()
    }
}
