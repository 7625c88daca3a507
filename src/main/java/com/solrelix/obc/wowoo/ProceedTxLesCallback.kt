/*
 * Handles the result of preparing an LFX send. A few exact error strings go straight to a failure
 * runnable, and any other text is treated as a raw transaction that is first validated and then
 * broadcast through ETHfunction. Each outcome handled here switches to the UI thread, builds a
 * TXListDataTx from the shared Ref holders and shows a result dialog whose OK or cancel selects
 * the transaction screen. It then stores the record with dbh.insertTX before calling
 * deleteTXDataClient. The broadcast path also starts a balance refresh that updates
 * Lifex.tvresultE when a non-empty balance arrives.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.internal.Ref

/**
 * Used as a (String) -> Unit callback. The Ref.ObjectRef holders are read through .element only
 * when a result arrives, so the record gets whatever they hold at that moment, not at
 * construction.
 */
class ProceedTxLesCallback(
    private val wowoo: WOWOO,
    private val id: Ref.ObjectRef<String>,
    private val user: Ref.ObjectRef<String>,
    private val sTo: Ref.ObjectRef<String>,
    private val sValue: Ref.ObjectRef<String>,
    private val sTimeStamp: Ref.ObjectRef<String>,
    private val bnv: BottomNavigationView,
    private val ethFunction: ETHfunction,
    private val fee: Ref.ObjectRef<String>,
    private val userData: List<UserData>
) : (String) -> Unit {
    override fun invoke(res: String) {
        // Only these three exact messages count as failures before validation. Any other text,
        // including other error messages, is passed on as if it were a raw transaction.
        if (res == "You do not have enough in your wallet to send that much."
            || res == "Invalid receiver address"
            || res == "Invalid private Key") {
            // This path is handed to LesTxFailedRunnable, with the same holders and the message,
            // and run on the UI thread.
            wowoo.runOnUiThread(LesTxFailedRunnable(wowoo, bnv, id, user, sTo, sValue, sTimeStamp, res))
        } else {
            // Broadcasting is nested inside this callback, so it never runs when validation
            // returns the invalid-hash message.
            ethFunction.validateRawTransaction(res) { result ->
                if (result == "Invalid raw transaction hash!") {
                    // Creating the dialog and touching its views must happen on the main thread,
                    // so the whole record-and-dialog step is posted with runOnUiThread.
                    wowoo.runOnUiThread(Runnable {
                        val tx = TXListDataTx()
                        tx.id = id.element
                        tx.sf = user.element
                        tx.st = sTo.element
                        tx.sv = sValue.element
                        tx.txid = result
                        tx.ctype = "LFX"
                        tx.txtype = "Send"
                        tx.fee = ""
                        tx.timestamp = sTimeStamp.element

                        val dialog = Dialog(wowoo)
                        dialog.setContentView(R.layout.dialog_box)
                        val tt = dialog.findViewById<ImageView>(R.id.resultImage)
                        val r = dialog.findViewById<TextView>(R.id.result)
                        val m = dialog.findViewById<TextView>(R.id.message)
                        tt.setImageResource(R.drawable.cancel2red)
                        r.text = "Transaction failed!"
                        // The stored txid ends up as this explanatory text, replacing the
                        // validator result set above, so the history row shows why the send
                        // failed.
                        tx.txid = "Failed to decode raw transaction. Raw hash been tampered"
                        m.text = "Failed to decode raw transaction. Raw hash been tampered"
                        val button = dialog.findViewById<Button>(com.solrelix.obc.WOWOO.R.id.btnOkay)
                        button.setOnClickListener(LesOkClickListener(wowoo, bnv, dialog))
                        dialog.setOnCancelListener(LesCancelListener(wowoo, bnv, dialog))
                        dialog.show()

                        tx.txstatus = "Failed"
                        // As in each dialog built here, the record is written after the dialog is
                        // shown and marked Failed, and deleteTXDataClient follows the insert.
                        wowoo.dbh.insertTX(tx)
                        wowoo.dbh.deleteTXDataClient()
                    })
                } else {
                    // Only this exact RPC error text is treated as a duplicate. Any other
                    // broadcast result, success or error, falls through to the generic branch.
                    ethFunction.broadcastRawTransaction(res) { finalResult ->
                        if (finalResult == "errorRpcError: -27 Transaction already in block chain") {
                            wowoo.runOnUiThread(Runnable {
                                val tx = TXListDataTx()
                                tx.id = id.element
                                tx.sf = user.element
                                tx.st = sTo.element
                                tx.sv = sValue.element
                                tx.txid = finalResult
                                tx.ctype = "LFX"
                                tx.txtype = "Send"
                                tx.fee = ""
                                tx.timestamp = sTimeStamp.element

                                val dialog = Dialog(wowoo)
                                dialog.setContentView(R.layout.dialog_box)
                                val tt = dialog.findViewById<ImageView>(R.id.resultImage)
                                val r = dialog.findViewById<TextView>(R.id.result)
                                val m = dialog.findViewById<TextView>(R.id.message)
                                tt.setImageResource(R.drawable.cancel2red)
                                r.text = "Transaction failed!"
                                tx.txid = "Duplicate transaction found. Transaction already in block chain"
                                m.text = "Duplicate transaction found. Transaction already in block chain"
                                val button = dialog.findViewById<Button>(com.solrelix.obc.WOWOO.R.id.btnOkay)
                                // OK and cancel do the same three steps: select the transaction
                                // tab, add a fresh transaction fragment and dismiss. Closing the
                                // dialog either way lands on the same screen.
                                button.setOnClickListener {
                                    bnv.selectedItemId = R.id.navigation_transaction
                                    val transaction = transaction.newInstance()
                                    wowoo.addFragment(transaction as Fragment)
                                    dialog.dismiss()
                                }
                                dialog.setOnCancelListener {
                                    bnv.selectedItemId = R.id.navigation_transaction
                                    val transaction = transaction.newInstance()
                                    wowoo.addFragment(transaction as Fragment)
                                    dialog.dismiss()
                                }
                                dialog.show()

                                tx.txstatus = "Failed"
                                wowoo.dbh.insertTX(tx)
                                wowoo.dbh.deleteTXDataClient()
                            })
                        } else {
                            wowoo.runOnUiThread(Runnable {
                                // A returned transaction hash has no spaces, while error text
                                // normally does. Any result containing a space therefore marks the
                                // send Failed, with a blank fee, the red cancel icon and the
                                // failure title.
                                val failed = finalResult.contains(" ")
                                val tx = TXListDataTx()
                                tx.id = id.element
                                tx.sf = user.element
                                tx.st = sTo.element
                                tx.sv = sValue.element
                                tx.txid = finalResult
                                tx.ctype = "LFX"
                                tx.txtype = "Send"
                                // On success the fee becomes "Waiting " plus the fee holder, so a
                                // fee of 0.01 is stored as "Waiting 0.01". Failures store an empty
                                // fee.
                                tx.fee = if (failed) "" else "Waiting " + fee.element
                                tx.timestamp = sTimeStamp.element

                                val dialog = Dialog(wowoo)
                                dialog.setContentView(R.layout.dialog_box)
                                val tt = dialog.findViewById<ImageView>(R.id.resultImage)
                                val r = dialog.findViewById<TextView>(R.id.result)
                                val m = dialog.findViewById<TextView>(R.id.message)
                                tt.setImageResource(if (failed) R.drawable.cancel2red else R.drawable.checked2red)
                                r.text = if (failed) "Transaction failed!" else "Transaction send successful!"
                                m.text = finalResult
                                val button = dialog.findViewById<Button>(com.solrelix.obc.WOWOO.R.id.btnOkay)

                                // Refresh the displayed LFX balance after a send
                                val refCoin = Refreshcoin(wowoo.dbh, userData)
                                // balanceLes reports through a callback, and an empty string is
                                // ignored. Otherwise the value is shown in plain notation, so
                                // "1.5E+2" appears as "150 LFX". The label update is posted with
                                // runOnUiThread, and the safe call skips it when Lifex.tvresultE
                                // is null.
                                refCoin.balanceLes { coinBalance ->
                                    if (coinBalance != "") {
                                        wowoo.runOnUiThread(Runnable {
                                            Lifex.tvresultE?.text = (coinBalance.toBigDecimal().toPlainString()) + " LFX"
                                        })
                                    }
                                }
                                button.setOnClickListener {
                                    bnv.selectedItemId = R.id.navigation_transaction
                                    val transaction = transaction.newInstance()
                                    wowoo.addFragment(transaction as Fragment)
                                    dialog.dismiss()
                                }

                                dialog.setOnCancelListener {
                                    bnv.selectedItemId = R.id.navigation_transaction
                                    val transaction = transaction.newInstance()
                                    wowoo.addFragment(transaction as Fragment)
                                    dialog.dismiss()
                                }
                                dialog.show()

                                // Success is stored for any broadcast result that is not error
                                // text.
                                tx.txstatus = if (failed) "Failed" else "Success"
                                wowoo.dbh.insertTX(tx)
                                wowoo.dbh.deleteTXDataClient()
                            })
                        }
                    }
                }
            }
        }
    }
}
