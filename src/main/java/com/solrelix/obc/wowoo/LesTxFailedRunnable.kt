/*
 * Reports a failed LFX send. run builds a transaction record from the captured ObjectRef fields,
 * shows the shared result dialog with the error text, then stores the record as Failed and clears
 * client-side pending data. The dialog's OK and cancel both select the transaction tab, add a new
 * transaction fragment and dismiss; unlike the GAS handler, run itself opens no fragment. It
 * creates a Dialog, so it must be posted to the UI thread.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref

internal class LesTxFailedRunnable(
    private val activity: WOWOO,
    private val bnv: BottomNavigationView,
    private val id: Ref.ObjectRef<*>,
    private val user: Ref.ObjectRef<*>,
    private val sTo: Ref.ObjectRef<*>,
    private val sValue: Ref.ObjectRef<*>,
    private val sTimeStamp: Ref.ObjectRef<*>,
    private val res: String
) : Runnable {

    override fun run() {

        val tx = TXListDataTx()

        // Each cast throws if the element is null or not a String, before any dialog is built.
        tx.id = id.element as String

        tx.sf = user.element as String

        tx.st = sTo.element as String

        tx.sv = sValue.element as String

        tx.txid = res

        tx.ctype = "LFX"

        tx.txtype = "Send"

        // No fee is recorded for LFX sends; the field is set to an empty string.
        tx.fee = ""

        tx.timestamp = sTimeStamp.element as String

        val dialog = Dialog(this@LesTxFailedRunnable.activity)

        dialog.setContentView(R.layout.dialog_box)

        val resultImage = dialog.findViewById(R.id.resultImage) as ImageView

        val resultText = dialog.findViewById(R.id.result) as TextView

        val messageText = dialog.findViewById(R.id.message) as TextView

        resultImage.setImageResource(R.drawable.cancel2red)

        resultText.text = "Transaction failed!"

        messageText.text = res.toString()

        val okButton = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

        okButton.setOnClickListener(object : View.OnClickListener {

            public override fun onClick(view: View) {

                this@LesTxFailedRunnable.bnv.selectedItemId = R.id.navigation_transaction

                val transaction1 = transaction.newInstance()

                this@LesTxFailedRunnable.activity.addFragment(transaction1)

                dialog.dismiss()
            }
        })

        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            public override fun onCancel(di: DialogInterface) {

                this@LesTxFailedRunnable.bnv.selectedItemId = R.id.navigation_transaction

                val transaction1 = transaction.newInstance()

                this@LesTxFailedRunnable.activity.addFragment(transaction1)

                dialog.dismiss()
            }
        })

        dialog.show()

        // Status is set and the record inserted only after show, so the dialog is already visible
        // if the database write then fails.
        tx.txstatus = "Failed"

        this@LesTxFailedRunnable.activity.dbh.insertTX(tx)


        this@LesTxFailedRunnable.activity.dbh.deleteTXDataClient()
    }
}
