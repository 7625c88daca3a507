/*
 * Takes the result of decoding a raw Ethereum transaction and, unless it is the invalid-hash text,
 * broadcasts the raw transaction held in res through outer.ethFunction. Every outcome ends the
 * same way on the UI thread: a TXListDataTx row is filled from values shared through outer, a
 * dialog_box dialog shows the result, the row is saved with insertTX, and deleteTXDataClient runs
 * after it. Both the OK button and cancelling the dialog select the transaction tab in outer.bnv
 * and add a new transaction fragment. Only the last broadcast branch can report success, and only
 * that branch also refreshes the ETH balance shown in Ethereum.tvresultE.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.math.BigDecimal

// Reacts to the decoded raw transaction, broadcasts it and records/shows the outcome.
internal class ProceedTxEthResultHandler(
    private  val outer: EthTxResultHandler,
    private  val res: String
): Function1<String, Unit> {
    /**
     * Called with the decode step's output p1. p1 only decides whether to broadcast; the broadcast
     * itself always sends res, the raw transaction given to the constructor.
     */
    override fun invoke(p1: String) {
        var result = p1
        // Only an exact match on this text stops here: nothing is broadcast and a Failed row is
        // written. Any other p1, even other error text, goes on to the broadcast.
        if(result == "Invalid raw transaction hash!"){
            // Dialog and view calls must run on the main thread. runOnUiThread runs the block at
            // once if already on that thread, and otherwise posts it to the main thread.
            outer.activity.runOnUiThread(object : Runnable {
                override fun run() {
                    val tx = TXListDataTx()
                    // The row is filled from the shared values in outer as they are when this
                    // block runs, so it reflects whatever the send flow stored before the callback
                    // fired.
                    tx.id = outer.id.element
                    tx.sf = outer.user.element
                    tx.st = outer.sTo.element
                    tx.sv = outer.sValue.element
                    tx.fee = outer.gPrice.element
                    tx.ctype = "ETH"
                    tx.txtype = "Send"
                    // This later assignment replaces the gPrice value set above, so a row saved
                    // from this branch has an empty fee.
                    tx.fee = ""
                    tx.timestamp = outer.sTimeStamp.element
                    val dialog = Dialog(outer.activity)
                    dialog.setContentView(R.layout.dialog_box)
                    val resultImage = dialog.findViewById<View>(R.id.resultImage) as ImageView
                    val resultText = dialog.findViewById<View>(R.id.result) as TextView
                    val messageText = dialog.findViewById<View>(R.id.message) as TextView
                    resultImage.setImageResource(R.drawable.cancel2red)
                    resultText.text = "Transaction failed!"
                    // The failure reason is kept in txid because nothing was broadcast that could
                    // return a hash. The same text is shown in the dialog.
                    tx.txid = "Failed to decode raw transaction. Raw hash been tampered"
                    messageText.text = "Failed to decode raw transaction. Raw hash been tampered"
                    val okayButton = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                    // OK and cancel lead to the same screen. dismiss() inside onClick does not
                    // fire the cancel listener, so the navigation runs once per close.
                    okayButton.setOnClickListener(object: View.OnClickListener{
                        public override fun onClick(view: View) {
                            outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                            val newTransaction = transaction.newInstance()
                            outer.activity.addFragment(newTransaction)
                            dialog.dismiss()
                        }

                    })
                    // Cancel fires on the back key or, when the dialog allows it, on a touch
                    // outside it. It then navigates the same way as the OK button.
                    dialog.setOnCancelListener(object: DialogInterface.OnCancelListener{
                        public override fun onCancel(di: DialogInterface) {
                            outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                            val newTransaction = transaction.newInstance()
                            outer.activity.addFragment(newTransaction)
                            dialog.dismiss()
                        }

                    })
                    // show() returns without waiting for the user, so the row below is saved while
                    // the dialog is still open.
                    dialog.show()
                    tx.txstatus = "Failed"
                    // deleteTXDataClient is called only after insertTX has been called with the
                    // row.
                    outer.activity.dbh.insertTX(tx)
                    outer.activity.dbh.deleteTXDataClient()
                }
            })
        }else{
            // The callback receives the reply text from the broadcast. Every branch below goes
            // through runOnUiThread before touching views, so a reply on a background thread is
            // also handled.
            outer.ethFunction.broadcastRawTransaction(res, object : Function1<String, Unit>{
                override fun invoke(finalResult: String) {
                    // These two exact strings get their own failure messages. Any other broadcast
                    // result reaches the last branch, is saved with that text as txid, and is marked
                    // "Failed" when it is error text, "Success" otherwise.
                    if(finalResult == "errorRpcError: -27 Transaction already in block chain"){
                        outer.activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                val tx = TXListDataTx()
                                tx.id = outer.id.element
                                tx.sf = outer.user.element
                                tx.st = outer.sTo.element
                                tx.sv = outer.sValue.element
                                tx.fee = outer.gPrice.element
                                tx.ctype = "ETH"
                                tx.txtype = "Send"
                                tx.fee = ""
                                tx.timestamp = outer.sTimeStamp.element
                                val dialog = Dialog(outer.activity)
                                dialog.setContentView(R.layout.dialog_box)
                                val resultImage = dialog.findViewById<View>(R.id.resultImage) as ImageView
                                val resultText = dialog.findViewById<View>(R.id.result) as TextView
                                val messageText = dialog.findViewById<View>(R.id.message) as TextView
                                resultImage.setImageResource(R.drawable.cancel2red)
                                resultText.text = "Transaction failed!"
                                // This follows the same pattern as the decode failure: a fixed
                                // message goes into txid and onto the screen, the fee is empty and
                                // the status is Failed.
                                tx.txid = "Duplicate transaction found. Transaction already in block chain"
                                messageText.text = "Duplicate transaction found. Transaction already in block chain"
                                val okayButton = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                                okayButton.setOnClickListener(object: View.OnClickListener{
                                    public override fun onClick(view: View) {
                                        outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                                        val newTransaction = transaction.newInstance()
                                        outer.activity.addFragment(newTransaction)
                                        dialog.dismiss()
                                    }

                                })
                                dialog.setOnCancelListener(object: DialogInterface.OnCancelListener{
                                    public override fun onCancel(di: DialogInterface) {
                                        outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                                        val newTransaction = transaction.newInstance()
                                        outer.activity.addFragment(newTransaction)
                                        dialog.dismiss()
                                    }

                                })
                                dialog.show()
                                tx.txstatus = "Failed"
                                outer.activity.dbh.insertTX(tx)
                                outer.activity.dbh.deleteTXDataClient()
                            }
                        })

                    }else if(finalResult == "Returned error: insufficient funds for gas * price + value"){
                        outer.activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                val tx = TXListDataTx()
                                tx.id = outer.id.element
                                tx.sf = outer.user.element
                                tx.st = outer.sTo.element
                                tx.sv = outer.sValue.element
                                // This txid is replaced by the fixed message a few lines down, so
                                // the saved row holds that message and not finalResult.
                                tx.txid = finalResult
                                tx.fee = outer.gPrice.element
                                tx.ctype = "ETH"
                                tx.txtype = "Send"
                                // The fee text also replaces the gPrice value set just above.
                                // Example: a fee of "0.00042" gives "Waiting 0.00042".
                                tx.fee = "Waiting " + outer.fee.element
                                tx.timestamp = outer.sTimeStamp.element
                                val dialog = Dialog(outer.activity)
                                dialog.setContentView(R.layout.dialog_box)
                                val resultImage = dialog.findViewById<View>(R.id.resultImage) as ImageView
                                val resultText = dialog.findViewById<View>(R.id.result) as TextView
                                val messageText = dialog.findViewById<View>(R.id.message) as TextView
                                resultImage.setImageResource(R.drawable.cancel2red)
                                resultText.text = "Transaction failed!"
                                tx.txid = "Insufficient funds for gas * price + value"
                                messageText.text = "Insufficient funds for gas * price + value"
                                val okayButton = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                                okayButton.setOnClickListener(object: View.OnClickListener{
                                    public override fun onClick(view: View) {
                                        outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                                        val newTransaction = transaction.newInstance()
                                        outer.activity.addFragment(newTransaction)
                                        dialog.dismiss()
                                    }

                                })
                                dialog.setOnCancelListener(object: DialogInterface.OnCancelListener{
                                    public override fun onCancel(di: DialogInterface) {
                                        outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                                        val newTransaction = transaction.newInstance()
                                        outer.activity.addFragment(newTransaction)
                                        dialog.dismiss()
                                    }

                                })
                                dialog.show()
                                tx.txstatus = "Failed"
                                outer.activity.dbh.insertTX(tx)
                                outer.activity.dbh.deleteTXDataClient()
                            }
                        })

                    }else{
                        outer.activity.runOnUiThread(object : Runnable {
                            override fun run() {
                                val tx = TXListDataTx()
                                tx.id = outer.id.element
                                tx.sf = outer.user.element
                                tx.st = outer.sTo.element
                                tx.sv = outer.sValue.element
                                // In this branch the raw reply from the broadcast is what gets
                                // saved as txid. A successful send therefore stores the returned
                                // text as the row's identifier.
                                tx.txid = finalResult
                                tx.fee = outer.gPrice.element
                                tx.ctype = "ETH"
                                tx.txtype = "Send"
                                tx.fee = "Waiting " + outer.fee.element
                                tx.timestamp = outer.sTimeStamp.element
                                val dialog = Dialog(outer.activity)
                                dialog.setContentView(R.layout.dialog_box)
                                val resultImage = dialog.findViewById<View>(R.id.resultImage) as ImageView
                                val resultText = dialog.findViewById<View>(R.id.result) as TextView
                                val messageText = dialog.findViewById<View>(R.id.message) as TextView
                                // Shows the success image and title, or the failure ones when the
                                // result is error text. messageText gets the unmodified broadcast
                                // result below.
                                val failed = finalResult.contains(" ")
                                // The space test decides the outcome. Example: a reply like
                                // "0x5a1f" has no space, so it counts as success. "Returned error:
                                // nonce too low" has spaces, so it counts as failed.
                                resultImage.setImageResource(if (failed) R.drawable.cancel2red else R.drawable.checked2red)
                                resultText.text = if (failed) "Transaction failed!" else "Transaction send successful!"
                                messageText.text = finalResult
                                val okayButton = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                                // The helper is built from the DB helper and outer.userData. The
                                // balanceEth call below passes the application context with !!,
                                // which throws if that context is null.
                                val refresh_coin = Refreshcoin(outer.activity.dbh, outer.userData)
                                // Only this branch refreshes the ETH balance. The refresh
                                // runs next to the dialog, and its callback may arrive later on
                                // another thread.
                                refresh_coin.balanceEth(
                                    outer.activity.applicationContext!!,
                                    object : Function1<String, Unit> {
                                        public override fun invoke(balance: String) {
                                            // An empty balance is ignored, which leaves the
                                            // previously shown balance text in place.
                                            if (balance != "") {
                                                outer.activity.runOnUiThread(object : Runnable {
                                                    public override fun run() {
                                                        // tvresultE is read from Ethereum only when the
                                                        // callback runs. A null value means no view is bound
                                                        // at that moment, so the update is skipped.
                                                        val tvresultE = Ethereum.tvresultE
                                                        if (tvresultE != null) {
                                                            // toPlainString avoids exponent form, so
                                                            // BigDecimal("1E-7") is shown as "0.0000001 ETH".
                                                            // Text that is not a number makes the BigDecimal
                                                            // constructor throw here on the main thread.
                                                            tvresultE.setText(BigDecimal(balance).toPlainString() + " ETH")
                                                        }
                                                    }

                                                })
                                            }
                                        }

                                    })
                                // The close behaviour matches the failure branches: OK selects the
                                // transaction tab, adds a new transaction fragment and dismisses
                                // the dialog.
                                okayButton.setOnClickListener(object: View.OnClickListener{
                                    public override fun onClick(view: View) {
                                        outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                                        val newTransaction = transaction.newInstance()
                                        outer.activity.addFragment(newTransaction)
                                        dialog.dismiss()
                                    }

                                })
                                // Cancelling, for example with the back key, navigates the same
                                // way as the OK button, so each way of leaving the dialog ends on
                                // the transaction screen.
                                dialog.setOnCancelListener(object: DialogInterface.OnCancelListener{
                                    public override fun onCancel(di: DialogInterface) {
                                        outer.bnv.setSelectedItemId(R.id.navigation_transaction)
                                        val newTransaction = transaction.newInstance()
                                        outer.activity.addFragment(newTransaction)
                                        dialog.dismiss()
                                    }

                                })
                                dialog.show()
                                // Set after show(), like the failure branches, and before
                                // insertTX, so the saved row is marked "Success" unless the
                                // result is error text.
                                tx.txstatus = if (failed) "Failed" else "Success"
                                // The row is saved right away, whether or not the balance refresh
                                // started above has already returned.
                                outer.activity.dbh.insertTX(tx)
                                // The call runs after the row has been saved, in the same order as
                                // in the three failure paths.
                                outer.activity.dbh.deleteTXDataClient()
                            }
                        })

                    }
                }

            })
        }
    }
}
