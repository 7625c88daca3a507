/*
 * Handles a raw ETH transaction that failed validation, running on the UI thread. It records the
 * buy and the withdrawal, reports the failure to the server and shows a message saying the
 * transaction was tampered with. ValidateRawTxCallback posts it with the validation reply as
 * result, and cancelling the dialog returns to the transaction screen.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

class LesFailRunnable(
    val validate: LesValidateCallback,
    val result: String
) : Runnable {

    override fun run() {
        val seller = validate.runnable.callback.seller
        val callback = validate.runnable.callback
        seller.commonLib.insertTXBuy(
            seller.applicationContext,
            seller.coinToReceive,
            callback.txId,
            callback.sellerAddr,
            callback.userData,
            seller.dbh
        )
        // The withdrawal row stores result, the validation reply, and not the raw transaction.
        seller.commonLib.insertTXWD(
            seller.applicationContext,
            seller.coinToPay,
            callback.addr,
            result,
            callback.buyerAddr,
            callback.feeHalf,
            seller.dbh
        )
        // BuyStatus carries validate.runnable.res, the raw transaction from the earlier step, and
        // not result; unlike the success path, no deleteWowoo is sent here.
        seller.socket.emit(
            "BuyStatus",
            callback.exId,
            validate.runnable.res,
            seller.coinToPay,
            callback.buyerAddr
        )
        seller.socket.emit("EndTransaction", callback.exId)
        val dialog = Dialog(seller)
        dialog.setContentView(R.layout.buy_failed)
        val text = dialog.findViewById<View>(R.id.textView3) as TextView
        val txtMsg = dialog.findViewById<View>(R.id.message) as TextView
        text.text = "Transaction failed: "
        txtMsg.text = "Failed to decode raw transaction. Raw hash been tampered"
        val dialogButton = dialog.findViewById<View>(R.id.btnOkaylah) as Button
        dialogButton.setOnClickListener(LesFailDismissDialogListener(dialog))
        dialog.setOnCancelListener {
            val intent = Intent(seller, WOWOO::class.java)
            intent.putExtra("changeFragment", "transaction")
            seller.startActivity(intent)
        }
        dialog.show()
    }
}
