/*
 * Final step of the send chain, reached on the UI thread for any broadcast text other than the
 * exact duplicate error. It fills a send record from the result handler's Ref fields and decides
 * success or failure from the text. It then starts a balance refresh that later updates a shared
 * label, and it wires the dialog so that closing it opens the transaction screen.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.math.BigDecimal

/**
 * Shows the broadcast result (a failure when it is error text), refreshes the balance and records
 * the send.
 */
internal class ProceedTxWwxSuccessRunnable(
    val outer: ProceedTxWwxBroadcastHandler,
    val finalResult: String
) : Runnable {
    override fun run() {
        val item: TXListDataTx = TXListDataTx()
        item.id = outer.outer.outer.id.element
        item.sf = outer.outer.outer.user.element
        item.st = outer.outer.outer.sTo.element
        item.sv = outer.outer.outer.sValue.element
        item.txid = finalResult
        item.ctype = "WWX"
        item.txtype = "Send"
        // The fee is stored as a pending label; for example, a fee of "0.01" gives "Waiting 0.01".
        item.fee = "Waiting " + outer.outer.outer.fee.element
        item.timestamp = outer.outer.outer.sTimeStamp.element
        val dialog: Dialog = Dialog(outer.outer.outer.outer)
        dialog.setContentView(R.layout.dialog_box)
        val tvresultI: ImageView = dialog.findViewById<View>(R.id.resultImage) as ImageView
        val tvresult: TextView = dialog.findViewById<View>(R.id.result) as TextView
        val tvMessage: TextView = dialog.findViewById<View>(R.id.message) as TextView
        // A space marks error text: a txid-like string such as "0xab12" has none and counts as
        // success, while an error sentence has spaces and counts as failure. The same flag drives
        // the image, the title and the stored status.
        val failed = finalResult.contains(" ")
        tvresultI.setImageResource(if (failed) R.drawable.cancel2red else R.drawable.checked2red)
        tvresult.setText(if (failed) "Transaction failed!" else "Transaction send successful!")
        tvMessage.setText(finalResult)
        val btnCloseDialog: Button = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        val bal: Refreshcoin = Refreshcoin(outer.outer.outer.outer.dbh, outer.outer.outer.userData)
        // The label update is posted to the UI thread because the callback's thread is not fixed
        // here, and an empty result skips it. toPlainString avoids exponent form, so "1E+3" shows
        // as "1000 WWX". When Lifex.tvresultE is null, nothing is shown.
        bal.balanceLes(object : (String) -> Unit {
            override fun invoke(result: String) {
                if (result != "") {
                    outer.outer.outer.outer.runOnUiThread(object : Runnable {
                        override fun run() {
                            val tvResultE: TextView? = Lifex.tvresultE
                            tvResultE?.setText(BigDecimal(result).toPlainString() + " WWX")
                        }
                    })
                }
            }
        })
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
        // Saved right after show() returns, before the user closes the dialog.
        item.txstatus = if (failed) "Failed" else "Success"
        outer.outer.outer.outer.dbh.insertTX(item)
        outer.outer.outer.outer.dbh.deleteTXDataClient()
    }
}
