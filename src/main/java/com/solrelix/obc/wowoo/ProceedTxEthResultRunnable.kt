/*
 * First UI-thread step after the ETH raw transaction is built: a usable reply goes on to
 * validation, and an error reply ends the exchange. On the error path it records the buy, and it
 * records the withdrawal with the reply as its result. It then emits BuyStatus and EndTransaction
 * and shows a failure dialog whose cancellation opens the transaction screen.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

class ProceedTxEthResultRunnable(
    val callback: ProceedTxEthResultCallback,
    val res: String
) : Runnable {
    val parent get() = callback

    override fun run() {
        val seller = callback.seller
        // A raw transaction contains no spaces; anything else is an error message
        if (res != "You do not have enough in your wallet to send that much." && res != "Invalid receiver address" && res != "Invalid private Key" && !res.contains(" ")) {
            // res stays on this runnable so that ValidateRawTxCallback can broadcast it later; the
            // return skips the failure handling below.
            seller.ethFunction.validateRawTransaction(res, ValidateRawTxCallback(this))
            return
        }
        seller.commonLib.insertTXBuy(
            seller.applicationContext,
            seller.coinToReceive,
            callback.txId,
            callback.sellerAddr,
            callback.userData,
            seller.dbh
        )
        seller.commonLib.insertTXWD(
            seller.applicationContext,
            seller.coinToPay,
            callback.addr,
            res,
            callback.buyerAddr,
            callback.feeHalf,
            seller.dbh
        )
        seller.socket.emit("BuyStatus", callback.exId, res, seller.coinToPay, callback.buyerAddr)
        seller.socket.emit("EndTransaction", callback.exId)
        val dialog = Dialog(seller)
        dialog.setContentView(R.layout.buy_failed)
        val text = dialog.findViewById<View>(R.id.textView3) as TextView
        val txtMsg = dialog.findViewById<View>(R.id.message) as TextView
        // For res "Invalid receiver address", the message reads "Your ETH transaction was failed
        // with code: Invalid receiver address".
        val errName = "Your " + "ETH" + " transaction was failed with code: " + res
        text.text = "Transaction failed: "
        txtMsg.text = errName
        val dialogButton = dialog.findViewById<View>(R.id.btnOkaylah) as Button
        dialogButton.setOnClickListener(DismissDialogListener(dialog))
        dialog.setOnCancelListener {
            val intent = Intent(seller, WOWOO::class.java)
            intent.putExtra("changeFragment", "transaction")
            seller.startActivity(intent)
        }
        dialog.show()
    }
}
