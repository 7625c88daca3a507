/*
 * Shows the failure dialog for an Ethereum send and saves the attempt. It copies the values held
 * by the EthTxResultHandler into a new TXListDataTx, puts res in both txid and the dialog message,
 * and stores the record as Failed.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * run creates and shows a Dialog, so it has to execute on the UI thread.
 */
internal class ProceedTxEthRunnable(
    private val callback: EthTxResultHandler,
    private val res: String
) : Runnable {
    override fun run() {
        // Each handler value is read through .element, so the record gets whatever those holders
        // contain when run executes, not when the runnable was built.
        val tx = TXListDataTx()
        tx.id = callback.id.element
        tx.sf = callback.user.element
        tx.st = callback.sTo.element
        tx.sv = callback.sValue.element
        tx.txid = res
        tx.fee = callback.gPrice.element
        tx.ctype = "ETH"
        tx.txtype = "Send"
        tx.fee = ""
        tx.timestamp = callback.sTimeStamp.element
        val dialog = Dialog(
            callback.activity
        )
        dialog.setContentView(R.layout.dialog_box)
        val resultImage: ImageView =
            dialog.findViewById<View>(R.id.resultImage) as ImageView
        val resultText =
            dialog.findViewById<View>(R.id.result) as TextView
        val messageText =
            dialog.findViewById<View>(R.id.message) as TextView
        resultImage.setImageResource(R.drawable.cancel2red)
        resultText.text = "Transaction failed!"
        messageText.text = res
        val button = dialog.findViewById<View>(
            com.solrelix.obc.WOWOO.R.id.btnOkay
        ) as Button
        // OK and cancel both switch the bottom navigation to the transaction tab and add a new
        // transaction fragment.
        button.setOnClickListener {
            callback.bnv.selectedItemId = R.id.navigation_transaction
            val fragment: Fragment = transaction.newInstance()
            callback.activity.addFragment(fragment)
            dialog.dismiss()
        }
        dialog.setOnCancelListener {
            callback.bnv.selectedItemId = R.id.navigation_transaction
            val fragment: Fragment = transaction.newInstance()
            callback.activity.addFragment(fragment)
            dialog.dismiss()
        }
        dialog.show()
        // The status is set before insertTX, so the stored row is Failed, and deleteTXDataClient
        // runs last.
        tx.txstatus = "Failed"
        callback.activity.dbh.insertTX(tx)
        callback.activity.dbh.deleteTXDataClient()
    }
}
