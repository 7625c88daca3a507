/*
 * Runs the decode-failure outcome of an ETH buy. It passes the trade to commonLib.insertTXBuy and
 * insertTXWD, emits BuyStatus and then EndTransaction for exId, and shows the buy_failed dialog
 * with a decode-failure message. Trade fields come from the object three parents up, and the
 * activity, context and socket from the one four parents up.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.TextView

class EthTxFailedRunnable (val parent: EthTxResultCallback,
                           private val result: String) : Runnable {
    override fun run() {

        this.parent.parent.parent.parent.commonLib
            .insertTXBuy(this.parent.parent.parent.parent.applicationContext!!,
                this.parent.parent.parent.parent.coinToReceive, this.parent.parent.parent.txId,
                this.parent.parent.parent.sellerAddr, this.parent.parent.parent.userData,
                this.parent.parent.parent.parent.dbh)

        this.parent.parent.parent.parent.commonLib
            .insertTXWD(this.parent.parent.parent.parent.applicationContext!!,
                this.parent.parent.parent.parent.coinToPay, this.parent.parent.parent.addr,
                this.result, this.parent.parent.parent.buyerAddr,
                this.parent.parent.parent.feeHalf, this.parent.parent.parent.parent.dbh)

        // The status sends res from two parents up, while insertTXWD above stored this runnable's
        // own result.
        this.parent.parent.parent.parent.socket.emit("BuyStatus",
            this.parent.parent.parent.exId, this.parent.parent.res,
            this.parent.parent.parent.parent.coinToPay, this.parent.parent.parent.buyerAddr)

        this.parent.parent.parent.parent.socket
            .emit("EndTransaction", this.parent.parent.parent.exId)

        // The dialog uses the activity four parents up as its context.
        val dialog = Dialog(this.parent.parent.parent.parent)
        dialog.setContentView(R.layout.buy_failed)
        val textView = dialog.findViewById<TextView>(R.id.textView3)
        val textView2 = dialog.findViewById<TextView>(R.id.message)

        textView.text = "Transaction failed: "
        textView2.text = "Failed to decode raw transaction. Raw hash been tampered"

        val btn = dialog.findViewById<Button>(R.id.btnOkaylah)
        btn.setOnClickListener(DialogCancelClick2(dialog))

        // Cancelling, whether through the OK button or a back press, starts WOWOO with
        // changeFragment set to transaction, the same as ReturnToTransactionListener.
        dialog.setOnCancelListener {
            val intent = Intent (this.parent.parent.parent.parent, WOWOO::class.java)
            intent.putExtra("changeFragment", "transaction")
            this.parent.parent.parent.parent.startActivity(intent)
        }

        dialog.show()
    }
}
