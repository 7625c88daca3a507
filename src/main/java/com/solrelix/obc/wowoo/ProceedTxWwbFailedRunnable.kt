/*
 * Builds and stores a failed WWB send record and shows a failure dialog, taking id, sender,
 * receiver, amount and timestamp from the holders of WOWOO.WwbResultHandler. It creates and shows
 * a Dialog, so it must run on the UI thread. OK and cancel both select the transaction tab, add a
 * new transaction fragment and dismiss. The record is inserted as Failed before deleteTXDataClient
 * is called.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

internal class ProceedTxWwbFailedRunnable(
    private val outer: WOWOO.WwbResultHandler,
    private val res: String
) : Runnable {
    override fun run() {
        val tx = TXListDataTx()
        tx.id = outer.id.element
        tx.sf = outer.user.element
        tx.st = outer.sTo.element
        tx.sv = outer.sValue.element
        // res serves as both the stored txid and the dialog message, so the history row shows the
        // error text.
        tx.txid = res
        tx.fee = outer.gPrice.element
        tx.ctype = "WWB"
        tx.txtype = "Send"
        tx.fee = ""
        tx.timestamp = outer.sTimeStamp.element
        val dialog = Dialog(outer.activity)
        dialog.setContentView(R.layout.dialog_box)
        val tt = dialog.findViewById<ImageView>(R.id.resultImage)
        val r = dialog.findViewById<TextView>(R.id.result)
        val m = dialog.findViewById<TextView>(R.id.message)
        tt.setImageResource(R.drawable.cancel2red)
        r.text = "Transaction failed!"
        m.text = res
        val button = dialog.findViewById<Button>(com.solrelix.obc.WOWOO.R.id.btnOkay)
        button.setOnClickListener {
            outer.bnv.selectedItemId = R.id.navigation_transaction
            val transaction = transaction.newInstance()
            outer.activity.addFragment(transaction as Fragment)
            dialog.dismiss()
        }
        dialog.setOnCancelListener {
            outer.bnv.selectedItemId = R.id.navigation_transaction
            val transaction = transaction.newInstance()
            outer.activity.addFragment(transaction as Fragment)
            dialog.dismiss()
        }
        dialog.show()
        tx.txstatus = "Failed"
        outer.activity.dbh.insertTX(tx)
        outer.activity.dbh.deleteTXDataClient()
    }
}
