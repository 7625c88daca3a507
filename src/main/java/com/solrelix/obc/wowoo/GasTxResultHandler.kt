/*
 * Handles the string returned by a GAS send and reports it to the user. invoke classifies the
 * result, then posts work to the UI thread that shows the shared result dialog, records the send
 * in the activity's database and opens the transaction fragment. Both branches build the same
 * TXListDataTx from the captured ObjectRef fields. They differ in icon, title, status text, and in
 * whether OK refreshes the GAS balance shown in Wowbit.tvresultW.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

internal class GasTxResultHandler(
    private val activity: WOWOO,
    private val bnv: BottomNavigationView,
    private val id: Ref.ObjectRef<*>,
    private val user: Ref.ObjectRef<*>,
    private val sTo: Ref.ObjectRef<*>,
    private val sValue: Ref.ObjectRef<*>,
    private val fee: Ref.ObjectRef<*>,
    private val sTimeStamp: Ref.ObjectRef<*>,
    private val userData: List<UserData>
) : (String) -> Unit {

    override fun invoke(res: String) {
        // A result counts as a transaction id only if it matches none of the four known error
        // texts exactly, is at least 50 characters long and has no space. For example, a
        // 64-character hex hash passes, while "Invalid address" or any short or spaced message
        // goes to the failure branch.
        if ((res != "Insufficient GAS balance") && (res != "Transaction already exists") && (res != "Invalid address") && (res != "Validation failed") && ((res.length >= 50) && !res.contains(" "))) {


            // The dialog, the database write and the fragment change all run inside this runnable,
            // so they happen on the UI thread in one pass.
            activity.runOnUiThread(object : Runnable {

                override fun run() {

                    val dialog = Dialog(this@GasTxResultHandler.activity)

                    dialog.setContentView(R.layout.dialog_box)

                    val resultImage = dialog.findViewById(R.id.resultImage) as ImageView

                    val resultText = dialog.findViewById(R.id.result) as TextView

                    val messageText = dialog.findViewById(R.id.message) as TextView

                    resultImage.setImageResource(R.drawable.checked2red)

                    resultText.text = "Transaction send successful!"

                    messageText.text = res

                    val okButton = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

                    okButton.setOnClickListener(object : View.OnClickListener {

                        public override fun onClick(view: View) {

                            // OK first starts a GAS balance refresh, then navigates without
                            // waiting for it; the label is updated later, when the callback fires.
                            val refreshcoin = Refreshcoin(activity.dbh, userData)

                            // This res is the fetched balance, not the transaction id; it shadows
                            // the outer parameter.
                            refreshcoin.balanceGas(activity.applicationContext, fun(res: String) {

                                // An empty balance leaves the label untouched; a non-numeric one
                                // would make BigDecimal throw on the UI thread.
                                if (res != "") {

                                    activity.runOnUiThread(object : Runnable {

                                        override fun run() {
                                            (Wowbit.tvresultW)?.text = BigDecimal(res).toPlainString() + " GAS"
                                        }


                                    })


                                }

                            })

                            // The tab is selected and a new transaction fragment added before
                            // dismiss, the same sequence the cancel listener below repeats for
                            // back or outside taps.
                            bnv.selectedItemId = R.id.navigation_transaction

                            val transaction1 = transaction.newInstance()

                            activity.addFragment(transaction1)

                            dialog.dismiss()
                        }
                    })

                    dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        public override fun onCancel(di: DialogInterface) {

                            bnv.selectedItemId = R.id.navigation_transaction

                            val transaction1 = transaction.newInstance()

                            activity.addFragment(transaction1)

                            dialog.dismiss()

                        }
                    })


                    dialog.show()


                    // The record is written right after show, whatever way the dialog is later
                    // closed; each cast throws if the captured element is null or not a String.
                    val tx = TXListDataTx()

                    tx.id = id.element as String

                    tx.sf = user.element as String

                    tx.st = sTo.element as String

                    tx.sv = sValue.element as String

                    // The validated result string becomes the stored transaction id.
                    tx.txid = res

                    tx.ctype = "GAS"

                    tx.txtype = "Send"

                    tx.txstatus = "Success"

                    tx.fee = fee.element as String

                    tx.timestamp = sTimeStamp.element as String

                    activity.dbh.insertTX(tx)

                    // Client-side pending data is cleared only after the record is inserted.
                    activity.dbh.deleteTXDataClient()

                    // A transaction fragment is added here as well as on OK or cancel, so closing
                    // the dialog adds another one.
                    val transaction1 = transaction.newInstance()

                    activity.addFragment(transaction1)
                }


            })

        } else {
            // The failure path mirrors the success dialog with the cancel icon and a Failed
            // record; its OK does not refresh the balance, and the message shows the raw error
            // text.
            activity.runOnUiThread(object : Runnable {
                public override fun run() {
                    val dialog = Dialog(this@GasTxResultHandler.activity)
                    dialog.setContentView(R.layout.dialog_box)
                    val resultImage = dialog.findViewById(R.id.resultImage) as ImageView
                    val resultText = dialog.findViewById(R.id.result) as TextView
                    val messageText = dialog.findViewById(R.id.message) as TextView
                    resultImage.setImageResource(R.drawable.cancel2red)
                    resultText.text = "Transaction failed!"
                    messageText.text = res
                    val okButton = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                    okButton.setOnClickListener(object : View.OnClickListener {
                        public override fun onClick(view: View) {
                            bnv.selectedItemId = R.id.navigation_transaction
                            val transaction1 = transaction.newInstance()
                            activity.addFragment(transaction1)
                            dialog.dismiss()
                        }
                    })
                    dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        public override fun onCancel(di: DialogInterface) {
                            bnv.selectedItemId = R.id.navigation_transaction
                            val transaction1 = transaction.newInstance()
                            activity.addFragment(transaction1)
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                    val tx = TXListDataTx()
                    tx.id = id.element as String
                    tx.sf = user.element as String
                    tx.st = sTo.element as String
                    tx.sv = sValue.element as String
                    tx.txid = res
                    tx.ctype = "GAS"
                    tx.txtype = "Send"
                    tx.txstatus = "Failed"
                    tx.fee = fee.element as String
                    tx.timestamp = sTimeStamp.element as String
                    activity.dbh.insertTX(tx)
                    activity.dbh.deleteTXDataClient()
                    val transaction1 = transaction.newInstance()
                    activity.addFragment(transaction1)
                }
            })
        }
    }
}
