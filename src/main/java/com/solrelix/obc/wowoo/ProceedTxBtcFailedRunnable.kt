/*
 * Shows a failure dialog for a Bitcoin transaction and records it. The response text becomes both
 * the dialog message and the transaction id, the transaction is marked Failed and stored, and
 * client transaction data is cleared. Okay and cancel both go to the transaction tab.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

internal class ProceedTxBtcFailedRunnable(private val task: ProceedTxBtcCallback, private val res: String) : Runnable {

    override fun run() {
        val dialogResult = Dialog(task.activity)
        dialogResult.setContentView(R.layout.dialog_box)
        val resultImage = dialogResult.findViewById<View>(R.id.resultImage) as ImageView
        val result = dialogResult.findViewById<View>(R.id.result) as TextView
        val message = dialogResult.findViewById<View>(R.id.message) as TextView
        // Changes the original transaction in place, so the stored row carries the failure text as
        // its txid.
        task.oriTX.txid = res
        resultImage.setImageResource(R.drawable.cancel2red)
        result.text = "Transaction failed!"
        message.text = res
        val btnOkay = dialogResult.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        btnOkay.setOnClickListener {
            task.bnv.selectedItemId = R.id.navigation_transaction
            val fr = transaction.newInstance()
            task.activity.addFragment(fr)
            dialogResult.dismiss()
        }
        dialogResult.setOnCancelListener {
            task.bnv.selectedItemId = R.id.navigation_transaction
            val fr = transaction.newInstance()
            task.activity.addFragment(fr)
            dialogResult.dismiss()
        }
        task.oriTX.txstatus = "Failed"
        dialogResult.show()
        // Runs right after show() in the same call, so the row is stored as Failed whatever the
        // user does next.
        task.activity.dbh.insertTX(task.oriTX)
        task.activity.dbh.deleteTXDataClient()
    }
}
