/*
 * Handles the buyer-side transaction result on the UI thread. A value that matches none of three
 * known error messages and contains no space is treated as a raw transaction and sent on for
 * validation. Any other value is recorded in the local database, reported over the socket and
 * shown in a failure dialog. All context comes through outer.outer, the ProgressBarWaitingSeller
 * activity, and through the values captured by ProceedTxWwbCallback.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.TextView

typealias ProceedTxWwbOkListener = ProgressBarWaitingSeller.ProceedTxWwbDismissClick

internal class ProceedTxWwbResult(
    internal val outer: ProceedTxWwbCallback,
    internal val res: String
) : Runnable {
    override fun run() {
        // For example, "Invalid private Key" and any other text containing a space go to the
        // failure branch.
        if (res != "You do not have enough in your wallet to send that much."
            && res != "Invalid receiver address"
            && res != "Invalid private Key"
            && !res.contains(" ")
        ) {
            // On this path the raw transaction is validated and ProceedTxWwbValidateCallback
            // receives the verdict, so nothing is stored or emitted here.
            this.outer.outer.ethFunction.validateRawTransaction(
                res,
                ProceedTxWwbValidateCallback(
                    this
                )
            )
        } else {
            // The failure path records a buy entry and a withdrawal entry, and the withdrawal
            // keeps res, the error text, in the transaction slot. Both calls use
            // applicationContext!!, which throws if the context is null.
            this.outer.outer.commonLib.insertTXBuy(
                this.outer.outer.applicationContext!!,
                this.outer.outer.coinToReceive,
                this.outer.txId,
                this.outer.sellerAddr,
                this.outer.userData,
                this.outer.outer.dbh
            )
            this.outer.outer.commonLib.insertTXWD(
                this.outer.outer.applicationContext!!,
                this.outer.outer.coinToPay,
                this.outer.addr,
                res,
                this.outer.buyerAddr,
                this.outer.feeHalf,
                this.outer.outer.dbh
            )
            // BuyStatus sends res, the paying coin and the buyer address for exchange exId.
            // EndTransaction is emitted next, and both emits happen before the dialog is built.
            this.outer.outer.socket.emit(
                "BuyStatus",
                this.outer.exId,
                res,
                this.outer.outer.coinToPay,
                this.outer.buyerAddr
            )
            this.outer.outer.socket.emit("EndTransaction", this.outer.exId)
            val bFailed = Dialog(this.outer.outer)
            bFailed.setContentView(R.layout.buy_failed)
            val tf = bFailed.findViewById(R.id.textView3) as TextView
            val tm = bFailed.findViewById(R.id.message) as TextView
            // The message includes res unchanged, for example "Your ETH transaction was failed
            // with code: Invalid receiver address".
            val btx = "Your ETH transaction was failed with code: $res"
            tf.text = "Transaction failed: "
            tm.text = btx
            val btnOkaylah = bFailed.findViewById(R.id.btnOkaylah) as Button
            // The Okay button gets ProgressBarWaitingSeller.ProceedTxWwbDismissClick through the
            // alias, constructed with the dialog it acts on.
            btnOkaylah.setOnClickListener(ProceedTxWwbOkListener(bFailed))
            // Cancelling the dialog, for example with back, starts WOWOO with changeFragment set
            // to "transaction".
            bFailed.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    val n = Intent(this@ProceedTxWwbResult.outer.outer, WOWOO::class.java)
                    n.putExtra("changeFragment", "transaction")
                    this@ProceedTxWwbResult.outer.outer.startActivity(n)
                }
            })
            bFailed.show()
        }
    }
}
