/*
 * After a failed BTC buy, saves the buy and withdrawal records, sends BuyStatus and then
 * EndTransaction over the socket, and shows a failure dialog that leads to the transaction screen.
 * Context, database helper, coin names and socket all come from outer.outer. run() builds a
 * Dialog, so it must run on the main thread.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.TextView

internal class ProceedTxBtcBuyFailedRunnable(
    private var outer: ProceedTxBtcHandler,
    private var res: String
) : Runnable {
    override fun run() {
        //do insert buy transaction
        outer.outer.commonLib.insertTXBuy(outer.outer.applicationContext!!,
            outer.outer.coinToReceive,outer.tx_id, outer.seller_addr, outer.userData, outer.outer.dbh)

        //do insert withdrawal transaction
        outer.outer.commonLib.insertTXWD(outer.outer.applicationContext!!,
            outer.outer.coinToPay,outer.outer.addr, res, outer.sTo, outer.sFee, outer.outer.dbh)


        // socket emit
        outer.outer.socket.emit("BuyStatus",outer.ex_id,res, outer.outer.coinToPay, outer.sTo)
        outer.outer.socket.emit("EndTransaction", outer.ex_id)

        //dissmiss and go to transaction fragment
        val dialog = Dialog(outer.outer)
        dialog.setContentView(R.layout.buy_failed)
        val txtNote = dialog.findViewById<TextView>(R.id.textView3)
        val txtMsg = dialog.findViewById<TextView>(R.id.message)
        // The same failure code res is also stored by insertTXWD and sent in BuyStatus.
        val stndCode = "Your BTC transaction was failed with code: $res"
        val stndTxt = "Transaction failed: "

        txtNote.text = stndTxt
        txtMsg.text = stndCode

        val btnDismiss  = dialog.findViewById<Button>(R.id.btnOkaylah)
        btnDismiss.setOnClickListener(ProceedTxBtcBuyFailedDismiss(dialog))
        // The OK button calls cancel(), which fires this listener, so tapping OK or backing out
        // both reopen WOWOO on its transaction fragment.
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                val intent = Intent(outer.outer, WOWOO::class.java)
                intent.putExtra("changeFragment", "transaction")
                outer.outer.startActivity(intent)
            }
        })
        dialog.show()
    }
}
