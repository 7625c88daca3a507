/*
 * Handles the reply of a Bitcoin send in up to three stages. A reply naming a known local error
 * goes straight to a failure runnable; any other reply is treated as a raw transaction and
 * validated; a valid one is then broadcast. Each outcome ends on the UI thread with the same
 * dialog layout, stores oriTX through activity.dbh as Failed or Pending, and then calls
 * deleteTXDataClient. The dialog's OK button and its cancel path both select the transaction tab
 * in bnv and add a new transaction fragment, so the user reaches the transaction list however the
 * dialog closes.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.math.BigDecimal
import org.json.JSONException
import org.json.JSONObject

/**
 * As a (String) -> Unit it can be passed wherever a string callback is taken, and oriTX is changed
 * in place in every outcome before it is stored.
 */
internal class ProceedTxBtcCallback(
    val activity: WOWOO,
    val oriTX: TXListDataTx,
    val bnv: BottomNavigationView,
    val btcFunction: BTCfunction,
    val userData: List<UserData>
) : (String) -> Unit {
    override fun invoke(res: String) {
        // Only these three exact strings count as a local failure, so any other text, including an
        // unexpected error message, goes on to validation as if it were a raw transaction.
        if (res == "You do not have enough in your wallet to send that much." || res == "Invalid receiver address" || res == "Invalid private Key") {
            activity.runOnUiThread(ProceedTxBtcFailedRunnable(this, res))
        } else {
            btcFunction.validateRawTransactionBtc(activity.applicationContext!!, res) { result ->
                val parsed = try { JSONObject(result) } catch (e: JSONException) { null }
                if (result == "errorRpcError: -22 TX decode failed" || parsed == null) {
                    // The known decode error is replaced by a readable message, while any other
                    // non-JSON reply is shown and stored exactly as received.
                    val failMessage = if (result == "errorRpcError: -22 TX decode failed") "Failed to decode raw transaction. Raw hash been tampered" else result
                    // The reply arrives in a callback, so all dialog and view work is posted to
                    // the UI thread.
                    activity.runOnUiThread {
                        val dialog = Dialog(activity)
                        dialog.setContentView(R.layout.dialog_box)
                        val resultImage: ImageView = dialog.findViewById<View>(R.id.resultImage) as ImageView
                        val resultText = dialog.findViewById<View>(R.id.result) as TextView
                        val messageText = dialog.findViewById<View>(R.id.message) as TextView
                        resultImage.setImageResource(R.drawable.cancel2red)
                        resultText.text = "Transaction failed!"
                        // txid carries the failure text here, so the stored record shows why the
                        // send failed.
                        oriTX.txid = failMessage
                        messageText.text = failMessage
                        val button = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                        button.setOnClickListener {
                            bnv.selectedItemId = R.id.navigation_transaction
                            val fragment = transaction.newInstance()
                            activity.addFragment(fragment)
                            dialog.dismiss()
                        }
                        // The cancel listener repeats the OK action, so closing the dialog with
                        // back or a touch outside still moves to the transaction tab.
                        dialog.setOnCancelListener {
                            bnv.selectedItemId = R.id.navigation_transaction
                            val fragment = transaction.newInstance()
                            activity.addFragment(fragment)
                            dialog.dismiss()
                        }
                        dialog.show()
                        oriTX.txstatus = "Failed"
                        activity.dbh.insertTX(oriTX)
                        activity.dbh.deleteTXDataClient()
                    }
                } else {
                    val jsonObject = parsed
                    // Values are read in the order given by names(), and only the first is sent
                    // along with the raw transaction, so {"a":"x"} gives ["x"] and passes "x".
                    val jsonArray = jsonObject.toJSONArray(jsonObject.names())
                    // The original raw transaction res is broadcast, not the validation reply, and
                    // finalResult is then read by index, with [0] used as the hash and [1] as the
                    // node's reply.
                    btcFunction.broadcastRawTransactionBtc(
                        activity.applicationContext!!,
                        res,
                        jsonArray[0].toString()
                    ) { finalResult ->
                        if (finalResult[1] == "errorRpcError: -27 Transaction already in block chain") {
                            // Only this exact reply counts as a duplicate, and it puts one fixed
                            // message in both txid and the dialog.
                            activity.runOnUiThread {
                                val dialog = Dialog(activity)
                                dialog.setContentView(R.layout.dialog_box)
                                val resultImage: ImageView =
                                    dialog.findViewById<View>(R.id.resultImage) as ImageView
                                val resultText = dialog.findViewById<View>(R.id.result) as TextView
                                val messageText = dialog.findViewById<View>(R.id.message) as TextView
                                resultImage.setImageResource(R.drawable.cancel2red)
                                resultText.text = "Transaction failed!"
                                oriTX.txid =
                                    "Duplicate transaction found. Transaction already in block chain"
                                messageText.text =
                                    "Duplicate transaction found. Transaction already in block chain"
                                val button = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                                button.setOnClickListener {
                                    bnv.selectedItemId = R.id.navigation_transaction
                                    val fragment = transaction.newInstance()
                                    activity.addFragment(fragment)
                                    dialog.dismiss()
                                }

                                dialog.setOnCancelListener {
                                    bnv.selectedItemId = R.id.navigation_transaction
                                    val fragment = transaction.newInstance()
                                    activity.addFragment(fragment)
                                    dialog.dismiss()
                                }

                                dialog.show()
                                oriTX.txstatus = "Failed"
                                activity.dbh.insertTX(oriTX)
                                activity.dbh.deleteTXDataClient()
                            }
                        } else {
                            activity.runOnUiThread {
                                val dialog = Dialog(activity)
                                dialog.setContentView(R.layout.dialog_box)
                                val resultImage: ImageView =
                                    dialog.findViewById<View>(R.id.resultImage) as ImageView
                                val resultText = dialog.findViewById<View>(R.id.result) as TextView
                                val messageText = dialog.findViewById<View>(R.id.message) as TextView
                                // On success txid is the hash returned by the broadcast, and the
                                // same hash is shown to the user; an error reply is shown and
                                // stored instead.
                                val failed = finalResult[1].contains(" ")
                                // The failed flag rests only on whether finalResult[1] contains a
                                // space: a reply such as "errorRpcError: ..." has spaces, while a
                                // bare hash has none.
                                oriTX.txid = if (failed) finalResult[1] else finalResult[0]
                                resultImage.setImageResource(if (failed) R.drawable.cancel2red else R.drawable.checked2red)
                                resultText.text = if (failed) "Transaction failed!" else "Transaction send successful!"
                                messageText.text = oriTX.txid
                                val button = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                                // The balance refresh starts before the dialog is shown and runs
                                // whether or not the broadcast failed.
                                val refreshcoin = Refreshcoin(activity.dbh, userData)
                                refreshcoin.balanceBtc(activity.applicationContext) { res, res1 ->
                                    if (res != "") {
                                        // The balance callback posts to the UI thread again before
                                        // it touches any views.
                                        activity.runOnUiThread {
                                            // toPlainString avoids exponent form, so a balance
                                            // reply of 1E-8 shows as 0.00000001 BTC.
                                            Bitcoin.tvresult?.setText(BigDecimal(res).toPlainString() + " " + "BTC")
                                            Bitcoin.tvresultUn?.setText(
                                                BigDecimal(res1).toPlainString() + " " + "BTC)"
                                            )
                                        }
                                    }
                                }
                                button.setOnClickListener {
                                    bnv.selectedItemId = R.id.navigation_transaction
                                    val fragment = transaction.newInstance()
                                    activity.addFragment(fragment)
                                    dialog.dismiss()
                                }
                                dialog.setOnCancelListener {
                                    bnv.selectedItemId = R.id.navigation_transaction
                                    val fragment = transaction.newInstance()
                                    activity.addFragment(fragment)
                                    dialog.dismiss()
                                }
                                dialog.show()
                                // A broadcast that was accepted is stored as Pending, not as
                                // confirmed; a refused one as Failed.
                                oriTX.txstatus = if (failed) "Failed" else "Pending"
                                // The record is inserted only after the dialog is shown, and
                                // deleteTXDataClient follows the insert in every branch.
                                activity.dbh.insertTX(oriTX)
                                activity.dbh.deleteTXDataClient()
                            }
                        }
                    }
                }
            }
        }
    }
}
