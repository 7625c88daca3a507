/*
 * Runs on the UI thread when the broadcast reports that the block chain already holds the
 * transaction. It builds a send record, shows the shared dialog as a failure with a fixed
 * duplicate message, and stores the record as failed. Its Okay and cancel handlers both select the
 * transaction tab and add a new transaction fragment before dismissing.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

internal class ProceedTxWwxDuplicateRunnable(
    val outer: ProceedTxWwxBroadcastHandler,
    val finalResult: String
) : Runnable {
    override fun run() {
        val item: TXListDataTx = TXListDataTx()
        item.id = outer.outer.outer.id.element
        item.sf = outer.outer.outer.user.element
        item.st = outer.outer.outer.sTo.element
        item.sv = outer.outer.outer.sValue.element
        // txid first holds the broadcast text and is then overwritten below with the duplicate
        // message, so the stored record carries that message rather than the broadcast text.
        item.txid = finalResult
        item.ctype = "WWX"
        item.txtype = "Send"
        // The fee stays empty here, while the success path records "Waiting" plus the fee.
        item.fee = ""
        item.timestamp = outer.outer.outer.sTimeStamp.element
        val dialog: Dialog = Dialog(outer.outer.outer.outer)
        dialog.setContentView(R.layout.dialog_box)
        val tvresultI: ImageView = dialog.findViewById<View>(R.id.resultImage) as ImageView
        val tvresult: TextView = dialog.findViewById<View>(R.id.result) as TextView
        val tvMessage: TextView = dialog.findViewById<View>(R.id.message) as TextView
        tvresultI.setImageResource(R.drawable.cancel2red)
        tvresult.setText("Transaction failed!")
        item.txid = "Duplicate transaction found. Transaction already in block chain"
        tvMessage.setText("Duplicate transaction found. Transaction already in block chain")
        val btnCloseDialog: Button = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        btnCloseDialog.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                outer.outer.outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                val frag: Fragment = transaction.newInstance()
                outer.outer.outer.outer.addFragment(frag)
                dialog.dismiss()
            }
        })
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                outer.outer.outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                val frag: Fragment = transaction.newInstance()
                outer.outer.outer.outer.addFragment(frag)
                dialog.dismiss()
            }
        })
        dialog.show()
        // show() does not block, so the status is set and insertTX runs while the dialog is still
        // open; deleteTXDataClient follows the insert.
        item.txstatus = "Failed"
        outer.outer.outer.outer.dbh.insertTX(item)
        outer.outer.outer.outer.dbh.deleteTXDataClient()
    }
}
