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

class WOWOO {
    /**
     * Callback for the signed-send result. On success, res is the raw transaction, which must pass
     * validateRawTransaction before broadcastRawTransaction is called. The Ref.ObjectRef fields
     * are read by the nested runnables at the time they run, not when this handler is created.
     */
    internal class WwbResultHandler(
        val activity: WOWOO,
        val id: Ref.ObjectRef<String?>,
        val user: Ref.ObjectRef<String?>,
        val sTo: Ref.ObjectRef<String?>,
        val sValue: Ref.ObjectRef<String?>,
        val gPrice: Ref.ObjectRef<String?>,
        val sTimeStamp: Ref.ObjectRef<String?>,
        val bnv: BottomNavigationView,
        val ethFunction: ETHfunction,
        val fee: Ref.ObjectRef<String?>,
        val userData: MutableList<com.solrelix.obc.WalletDataMake.WalletDataUser>
    ) : Function1<String, Unit> {
        override fun invoke(res: String) {

            // Any of the three known error messages, or any text containing a space, counts as a
            // failure message rather than a raw transaction, and goes straight to the failure
            // dialog without validation.
            if (res != "You do not have enough in your wallet to send that much." &&
                res != "Invalid receiver address" &&
                res != "Invalid private Key" &&
                res.contains(" ") == false
            ) {
                ethFunction.validateRawTransaction(
                    res,
                    WwbValidatedHandler(this, res),
                )
            } else {
                activity.runOnUiThread(WwbResultRunnable(this, res))
            }
        }
    }

    /**
     * Second step of the chain: it keeps the raw transaction res so the broadcast can send the
     * same text that passed validation.
     */
    internal class WwbValidatedHandler(
        val parent: WwbResultHandler,
        private val res: String,
    ) : Function1<String, Unit> {
        override fun invoke(result: String) {
            // Only this exact string marks a failed validation; any other result moves on to the
            // broadcast.
            if (result == "Invalid raw transaction hash!") {
                parent.activity.runOnUiThread(WwbInvalidHashRunnable(this))
            } else {
                parent.ethFunction.broadcastRawTransaction(res, WwbBroadcastHandler(this))
            }
        }
    }


    /**
     * Last step of the chain. It reaches the activity and the send fields through parent.parent,
     * the WwbResultHandler.
     */
    internal class WwbBroadcastHandler(
        val parent: WwbValidatedHandler,
    ) : Function1<String, Unit> {
        override fun invoke(finalResult: String) {

            // Only these two exact node messages count as failures; any other result, including
            // other error text, is treated as a transaction id and shown as a success.
            if (finalResult == "errorRpcError: -27 Transaction already in block chain" ||
                finalResult == "Returned error: insufficient funds for gas * price + value"
            ) {
                parent.parent.activity.runOnUiThread(WwbErrorRunnable(this, finalResult))
            } else {
                parent.parent.activity.runOnUiThread(WwbSuccessRunnable(this, finalResult))
            }
        }
    }


    /**
     * Runs on the UI thread because it builds a Dialog and changes views.
     */
    internal class WwbSuccessRunnable(
        private val parent: WwbBroadcastHandler,
        private val finalResult: String,
    ) : Runnable {
        override fun run() {
            val tx = TXListDataTx()
            tx.id = parent.parent.parent.id.element
            tx.sf = parent.parent.parent.user.element
            tx.st = parent.parent.parent.sTo.element
            tx.sv = parent.parent.parent.sValue.element
            tx.txid = finalResult
            tx.fee = parent.parent.parent.gPrice.element
            tx.ctype = "WWB"
            tx.txtype = "Send"
            // Overwrites the fee set from gPrice a few lines up, so the stored fee reads "Waiting
            // " followed by fee.element rather than the gas price.
            tx.fee = "Waiting ${parent.parent.parent.fee.element}"
            tx.timestamp = parent.parent.parent.sTimeStamp.element

            val dialog = Dialog(parent.parent.parent.activity)
            dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
            val resultImage =
                dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result) as TextView
            val messageText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message) as TextView
            resultImage.setImageResource(com.solrelix.obc.wowoo.R.drawable.checked2red)
            resultText.text = "Transaction send successful!"
            messageText.text = finalResult
            val okayButton =
                dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

            val refreshcoin = Refreshcoin(parent.parent.parent.activity.dbh, parent.parent.parent.userData)
            refreshcoin.balanceEth(
                parent.parent.parent.activity.applicationContext!!,
                { res ->
                    if (res != "") {
                        parent.parent.parent.activity.runOnUiThread(WwbBalanceRunnable(res))
                    }
                },
            )
            // Okay and cancel do the same thing: select the transaction tab, add a new transaction
            // fragment, and close the dialog.
            okayButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parent.parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val transaction1 = transaction.newInstance()
                    parent.parent.parent.activity.addFragment(transaction1)
                    dialog.dismiss()
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    parent.parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val newWalletFragment = transaction.newInstance()
                    parent.parent.parent.activity.addFragment(newWalletFragment)
                    dialog.dismiss()
                }
            })
            dialog.show()
            // The record is inserted after show() returns, not after the user dismisses the
            // dialog, so it is stored even if the user never taps Okay.
            tx.txstatus = "Success"
            parent.parent.parent.activity.dbh.insertTX(tx)
            // Clears the pending client transaction data once the result is recorded; every
            // outcome path (success, node error, invalid hash, WWX failure) calls this after
            // insertTX.
            parent.parent.parent.activity.dbh.deleteTXDataClient()
        }
    }

    internal class WwbBalanceRunnable(
        private val res: String,
    ) : Runnable {
        override fun run() {
            // tvresultE is nullable and is only updated if it is set. BigDecimal throws
            // NumberFormatException if res is not numeric; toPlainString avoids exponent form, so
            // a value like 1E+3 displays as "1000 WWB".
            Ethereum.tvresultE
                ?.setText(BigDecimal(res).toPlainString() + " WWB")

        }
    }


    /**
     * Builds the same dialog as the success path but with the cancel icon; the message is picked
     * from the two errors that WwbBroadcastHandler sends here.
     */
    internal class WwbErrorRunnable(
        private val parent: WwbBroadcastHandler,
        private val finalResult: String,
    ) : Runnable {
        override fun run() {
            val tx = TXListDataTx()
            tx.id = parent.parent.parent.id.element
            tx.sf = parent.parent.parent.user.element
            tx.st = parent.parent.parent.sTo.element
            tx.sv = parent.parent.parent.sValue.element
            tx.fee = parent.parent.parent.gPrice.element
            tx.ctype = "WWB"
            tx.txtype = "Send"
            // Failed sends store an empty fee, which replaces the gPrice value assigned a few
            // lines up.
            tx.fee = ""
            tx.timestamp = parent.parent.parent.sTimeStamp.element

            val dialog = Dialog(parent.parent.parent.activity)
            dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
            val resultImage =
                dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result) as TextView
            val messageText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message) as TextView
            resultImage.setImageResource(com.solrelix.obc.wowoo.R.drawable.cancel2red)
            resultText.text = "Transaction failed!"
            // The stored txid holds the readable failure reason, not a hash, so transaction list
            // rows for failed sends show this message.
            if (finalResult == "errorRpcError: -27 Transaction already in block chain") {
                tx.txid = "Duplicate transaction found. Transaction already in block chain"
                messageText.text =
                    "Duplicate transaction found. Transaction already in block chain"
            } else {
                tx.txid = "insufficient funds for gas * price + value"
                messageText.text = "insufficient funds for gas * price + value"
            }
            val okayButton =
                dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

            okayButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parent.parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val transaction1 = transaction.newInstance()
                    parent.parent.parent.activity.addFragment(transaction1)
                    dialog.dismiss()
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    parent.parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val newWalletFragment = transaction.newInstance()
                    parent.parent.parent.activity.addFragment(newWalletFragment)
                    dialog.dismiss()
                }
            })
            dialog.show()
            tx.txstatus = "Failed"
            parent.parent.parent.activity.dbh.insertTX(tx)
            parent.parent.parent.activity.dbh.deleteTXDataClient()
        }
    }


    /**
     * Shown when validation rejects the raw transaction, so nothing was broadcast.
     */
    internal class WwbInvalidHashRunnable(
        private val parent: WwbValidatedHandler,
    ) : Runnable {
        override fun run() {
            val tx = TXListDataTx()
            tx.id = parent.parent.id.element
            tx.sf = parent.parent.user.element
            tx.st = parent.parent.sTo.element
            tx.sv = parent.parent.sValue.element
            tx.fee = parent.parent.gPrice.element
            tx.ctype = "WWB"
            tx.txtype = "Send"
            tx.fee = ""
            tx.timestamp = parent.parent.sTimeStamp.element

            val dialog = Dialog(parent.parent.activity)
            dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
            val resultImage =
                dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result) as TextView
            val messageText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message) as TextView
            resultImage.setImageResource(com.solrelix.obc.wowoo.R.drawable.cancel2red)
            resultText.text = "Transaction failed!"
            tx.txid = "Failed to decode raw transaction. Raw hash been tampered"
            messageText.text = "Failed to decode raw transaction. Raw hash been tampered"
            val okayButton =
                dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

            okayButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val transaction1 = transaction.newInstance()
                    parent.parent.activity.addFragment(transaction1)
                    dialog.dismiss()
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    parent.parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val newWalletFragment = transaction.newInstance()
                    parent.parent.activity.addFragment(newWalletFragment)
                    dialog.dismiss()
                }
            })
            dialog.show()
            tx.txstatus = "Failed"
            parent.parent.activity.dbh.insertTX(tx)
            parent.parent.activity.dbh.deleteTXDataClient()
        }
    }


    //For WWX

    internal class WwxResultRunnable(
        private val parent: WwxResultHandler,
        private val res: String,
    ) : Runnable {
        /**
         * Shows the failure text res from the WWX send both in the dialog and as the stored txid.
         */
        override fun run() {
            val tx = TXListDataTx()
            tx.id = parent.id.element
            tx.sf = parent.user.element
            tx.st = parent.sTo.element
            tx.sv = parent.sValue.element
            tx.txid = res
            tx.ctype = "WWX"
            tx.txtype = "Send"
            tx.fee = ""
            tx.timestamp = parent.sTimeStamp.element

            val dialog = Dialog(parent.activity)
            dialog.setContentView(com.solrelix.obc.wowoo.R.layout.dialog_box)
            val resultImage =
                dialog.findViewById(com.solrelix.obc.wowoo.R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.result) as TextView
            val messageText = dialog.findViewById(com.solrelix.obc.wowoo.R.id.message) as TextView
            // Uses the unqualified R here, while the other dialogs use com.solrelix.obc.wowoo.R.
            resultImage.setImageResource(R.drawable.cancel2red)
            resultText.text = "Transaction failed!"
            messageText.text = res
            val okayButton =
                dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button

            okayButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val transaction1 = transaction.newInstance()
                    parent.activity.addFragment(transaction1)
                    dialog.dismiss()
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    parent.bnv.selectedItemId =
                        com.solrelix.obc.wowoo.R.id.navigation_transaction
                    val newWalletFragment = transaction.newInstance()
                    parent.activity.addFragment(newWalletFragment)
                    dialog.dismiss()
                }
            })
            dialog.show()
            tx.txstatus = "Failed"
            parent.activity.dbh.insertTX(tx)
            parent.activity.dbh.deleteTXDataClient()
        }
    }

}
