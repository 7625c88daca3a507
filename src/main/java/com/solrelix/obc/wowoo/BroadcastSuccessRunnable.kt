/*
 * Finishes a successful ETH payment on the UI thread: it stores the buy and withdrawal records,
 * starts the service-charge task, tells both sockets the exchange ended, and shows a success
 * dialog. The payment details come from ProceedTxEthResultCallback, reached through
 * broadcast.validate.runnable.callback, and the broadcast reply arrives as finalResult. Closing
 * the dialog, by its button or any other way, goes through the cancel listener and returns to the
 * transaction screen.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The success step of the buyer's ETH payment, and its dialog's listeners. */
typealias LesSuccessRunnable = BroadcastSuccessRunnable
typealias BroadcastSuccessCancelListener = LesSuccessCancelListener
typealias BroadcastSuccessDismissListener = LesSuccessDismissDialogListener

class BroadcastSuccessRunnable(
    val broadcast: BroadcastRawTxCallback,
    val finalResult: String
) : Runnable {

    override fun run() {
        val callback = broadcast.validate.runnable.callback
        val seller = callback.seller
        seller.commonLib.insertTXBuy(
            seller.applicationContext,
            seller.coinToReceive,
            callback.txId,
            callback.sellerAddr,
            callback.userData,
            seller.dbh
        )
        // The withdrawal row stores finalResult, the broadcast reply, together with the buyer
        // address and feeHalf.
        seller.commonLib.insertTXWD(
            seller.applicationContext,
            seller.coinToPay,
            callback.addr,
            finalResult,
            callback.buyerAddr,
            callback.feeHalf,
            seller.dbh
        )
        // Every string field is trimmed before the service-charge call, while the inserts above
        // receive the same values untrimmed.
        sell_confirmation.servicecharge(
            seller.applicationContext,
            callback.sellerAddr.trim(),
            callback.price.trim(),
            callback.buyerAddr.trim(),
            callback.passkey.trim(),
            callback.feestatThen.trim(),
            callback.coin,
            finalResult,
            seller as AppCompatActivity,
            seller.dbh
        ).execute()
        // BuyStatus reports finalResult; EndTransaction and deleteWowoo then close the exchange by
        // exId on the two sockets.
        seller.socket.emit("BuyStatus", callback.exId, finalResult, seller.coinToPay, callback.buyerAddr)
        seller.socket.emit("EndTransaction", callback.exId)
        seller.socketN.emit("deleteWowoo", callback.exId)
        val dialog = Dialog(seller)
        dialog.setContentView(R.layout.buy_success)
        val text = dialog.findViewById<View>(R.id.textView3) as TextView
        val txtToAddr = dialog.findViewById<View>(R.id.buyaddress) as TextView
        val txtCoinSell = dialog.findViewById<View>(R.id.txtCoinSell) as TextView
        val txtCoinReceive = dialog.findViewById<View>(R.id.txtCoinReceive) as TextView
        val sellIcon = dialog.findViewById<View>(R.id.sellIcon) as ImageView
        val buyIcon = dialog.findViewById<View>(R.id.buyIcon) as ImageView
        seller.commonLib.iconSuccess(seller.coinToPay, sellIcon)
        seller.commonLib.iconSuccess(seller.coinToReceive, buyIcon)
        txtToAddr.text = finalResult
        text.text = "Transaction Success"
        txtCoinSell.text = seller.coinToPay
        txtCoinReceive.text = seller.coinToReceive
        val dialogButton = dialog.findViewById<View>(R.id.btnOkaylah) as Button
        // The button only cancels the dialog, so the cancel listener set below also handles the
        // button path and opens the transaction screen.
        dialogButton.setOnClickListener(BroadcastSuccessDismissListener(dialog))
        dialog.setOnCancelListener(BroadcastSuccessCancelListener(this))
        dialog.show()
    }
}
