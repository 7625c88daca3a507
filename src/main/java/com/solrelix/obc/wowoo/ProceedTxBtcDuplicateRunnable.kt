/*
 * Handles a BTC buy that is reported as a duplicate. It stores the buy and withdrawal records,
 * sends BuyStatus and then EndTransaction for ex_id, and shows a failure dialog that leads to the
 * transaction screen. Trade fields come from three levels up the outer chain, and the activity,
 * database helper and socket come from four levels up. run() builds a Dialog, so it must execute
 * on the main thread.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.TextView

internal class ProceedTxBtcDuplicateRunnable(
    private var outer:ProceedTxBtcResultHandler,
    private var finalResult: Array<String>
) : Runnable {
    /**
     * finalResult must hold at least two entries, because index 1 is stored as the withdrawal
     * result and sent in BuyStatus. A shorter array throws after the buy record is inserted but
     * before the withdrawal record and the emits.
     */
    override fun run() {
        //do insert buy transaction
        outer.outer.outer.outer.commonLib.insertTXBuy(outer.outer.outer.outer.applicationContext!!,
            outer.outer.outer.outer.coinToReceive,outer.outer.outer.tx_id, outer.outer.outer.seller_addr, outer.outer.outer.userData, outer.outer.outer.outer.dbh)

        //do insert withdrawal transaction
        outer.outer.outer.outer.commonLib.insertTXWD(outer.outer.outer.outer.applicationContext!!,
            outer.outer.outer.outer.coinToPay,outer.outer.outer.outer.addr, finalResult[1], outer.outer.outer.sTo, outer.outer.outer.sFee, outer.outer.outer.outer.dbh)

        // socket emit
        outer.outer.outer.outer.socket.emit("BuyStatus",outer.outer.outer.ex_id,finalResult[1], outer.outer.outer.outer.coinToPay, outer.outer.outer.sTo)
        outer.outer.outer.outer.socket.emit("EndTransaction", outer.outer.outer.ex_id)

        //dissmiss and go to transaction fragment
        val dialog = Dialog(outer.outer.outer.outer)
        dialog.setContentView(R.layout.buy_failed)
        val txtNote = dialog.findViewById<TextView>(R.id.textView3)
        val txtMsg = dialog.findViewById<TextView>(R.id.message)
        txtNote.text = "Transaction failed: "
        txtMsg.text = "Duplicate transaction found. Transaction already in block chain"
        val btnDismiss  = dialog.findViewById<Button>(R.id.btnOkaylah)
        // Tapping OK cancels the dialog, which triggers the cancel listener below and opens WOWOO
        // on the transaction fragment.
        btnDismiss.setOnClickListener(ProceedTxBtcDuplicateDismiss(dialog))
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                val intent = Intent(outer.outer.outer.outer, WOWOO::class.java)
                intent.putExtra("changeFragment", "transaction")
                outer.outer.outer.outer.startActivity(intent)
            }
        })
        dialog.show()
    }
}
