/*
 * Runs on the UI thread when validation rejects the raw transaction. It records the send as
 * failed, with a fixed tampering message in place of the txid, and shows the failure dialog.
 * Closing that dialog by Okay or by cancel goes through the two Invalid listeners, which both lead
 * to the transaction screen.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

internal class ProceedTxWwxInvalidRunnable(
    val outer: ProceedTxWwxValidateHandler,
    val result: String
) : Runnable {
    override fun run() {
        val item: TXListDataTx = TXListDataTx()
        item.id = outer.outer.id.element
        item.sf = outer.outer.user.element
        item.st = outer.outer.sTo.element
        item.sv = outer.outer.sValue.element
        // Overwritten below by the failure message, so the validator's text is never stored.
        item.txid = result
        item.ctype = "WWX"
        item.txtype = "Send"
        item.fee = ""
        item.timestamp = outer.outer.sTimeStamp.element
        val dialog: Dialog = Dialog(outer.outer.outer)
        dialog.setContentView(R.layout.dialog_box)
        val tvresultI: ImageView = dialog.findViewById<View>(R.id.resultImage) as ImageView
        val tvresult: TextView = dialog.findViewById<View>(R.id.result) as TextView
        val tvMessage: TextView = dialog.findViewById<View>(R.id.message) as TextView
        tvresultI.setImageResource(R.drawable.cancel2red)
        tvresult.setText("Transaction failed!")
        item.txid = "Failed to decode raw transaction. Raw hash been tampered"
        tvMessage.setText("Failed to decode raw transaction. Raw hash been tampered")
        val btnCloseDialog: Button = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        btnCloseDialog.setOnClickListener(ProceedTxWwxInvalidOkayListener(this, dialog))
        dialog.setOnCancelListener(ProceedTxWwxInvalidCancelListener(this, dialog))
        dialog.show()
        // Set after show(), which returns at once, so the record is saved while the dialog is
        // still open.
        item.txstatus = "Failed"
        outer.outer.outer.dbh.insertTX(item)
        outer.outer.outer.dbh.deleteTXDataClient()
    }
}
