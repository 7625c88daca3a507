/*
 * Second step of a WWB send, after SubmitClickHandler's balance checks: the address check result
 * either marks the address invalid or opens a confirmation dialog. Agreeing submits through the
 * fragment, replaces the stored client transaction with one for this send and opens pinWithdraw.
 * Cancelling only closes the dialog.
 */
package com.solrelix.obc.wowoo

import android.app.AlertDialog
import android.content.Intent
import android.text.Html
import android.widget.TextView

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Receives the address check result, then shows a confirmation dialog and records the pending
 * transaction.
 */
class SubmitAddressCheckCallback(
    private val outer: SubmitClickHandler,
    private val estimateFee: BigDecimal
) : (String) -> Unit {

    override fun invoke(result: String) {
        // Only the exact string "false" counts as invalid; any other result opens the dialog.
        if (result == "false") {
            // Unlike the else branch, this view change is not posted through runOnUiThread, so it
            // assumes the callback is already on the UI thread.
            val rv = outer.outer.outer.view!!
            val ea = rv.findViewById<TextView>(R.id.errorAddress)
            ea.text = "Address not valid!"
        } else {
            outer.outer.outer.activity!!.runOnUiThread {
                // The builder needs the fragment still attached to an activity, since
                // requireActivity throws otherwise.
                val builder = AlertDialog.Builder(outer.outer.outer.requireActivity()).apply {
                    setTitle("Are you sure you want to continue your transaction?")
                    // The amount text must parse as a BigDecimal, because it is parsed here
                    // outside the try below. The fee shows in plain notation, for example 0.000021
                    // rather than 2.1E-5.
                    setMessage(
                        Html.fromHtml(
                            "Amount : " + "<b>${BigDecimal(outer.outer.userInputValue.text.toString())} WWB</b>" + "<br>" +
                            "Transaction Fee : " + "<b>${estimateFee.toPlainString()} ETH</b>" + "<br>" +
                            "<br>To Address : " + "<br>" + "<b>${outer.outer.userInputAdd.text.toString()}</b>"
                        )
                    )
                    // performSubmit runs before the record is written, so a failure in the try
                    // does not undo the submit.
                    setPositiveButton("Agree") { _, _ ->
                        outer.outer.outer.performSubmit()
                        try {
                            // A random id from 1 to 999999999999; the float maths makes it a
                            // Double string such as "4.2E11".
                            val random = Math.floor(Math.random() * 999999999999 + 1).toString()
                            // The record is a TXListData for the client table, not the
                            // TXListDataTx that sales use.
                            val txDBH = TXListData()
                            txDBH.id = random
                            // The sender is the ETH wallet address that SubmitClickHandler
                            // carries.
                            val from = outer.ethWalletAddress.element
                            txDBH.sf = from
                            txDBH.st = outer.outer.userInputAdd.text.toString()
                            // Parsing again lets BigDecimal.toString store the amount in
                            // normalized form, in exponent notation for very small or very large
                            // values.
                            val value = BigDecimal(outer.outer.userInputValue.text.toString())
                            txDBH.sv = value.toString()
                            // The passkey given to SubmitClickHandler is stored with the record.
                            txDBH.p = outer.passkey
                            val currentTime =
                                SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                            val currentTimeIs = currentTime.format(Date())
                            txDBH.timestamp = currentTimeIs.trim()
                            // feeChoose holds the chosen fee text, the same value
                            // SubmitClickHandler turned into the estimate.
                            txDBH.fee = outer.feeChoose.element
                            // The earlier client transaction record is deleted first, so only one
                            // is kept at a time.
                            outer.outer.dbh.deleteTXDataClient()
                            outer.outer.dbh.insertTXClient(txDBH)
                            outer.outer.outer.commonLib.appendLog(
                                currentTime.format(Date()).toString() +
                                        " - Successfully btnSubmit clickOnListener operation"
                            )
                        } catch (e: Exception) {
                            // Any failure while building or storing the record is only logged. The
                            // line number comes from a new Exception in this catch, not from the
                            // failure.
                            outer.outer.outer.commonLib.appendLog(
                                outer.outer.outer.sdf.format(Date()).toString() +
                                        " - Line " + Exception().stackTrace[0].lineNumber + " : " +
                                        outer.outer.outer.javaClass.simpleName + " " + e.message
                            )
                        }
                        // Opens pinWithdraw with changeFragment set to "wallet_copiedWWB".
                        val realID = Intent(
                            outer.outer.outer.activity,
                            pinWithdraw::class.java
                        ).also { it.putExtra("changeFragment", "wallet_copiedWWB") }
                        // This starts whatever the try did, so pinWithdraw may open with no client
                        // record stored.
                        outer.outer.outer.startActivity(realID)
                    }
                    // Cancel only dismisses the dialog; nothing has been submitted or stored.
                    setNegativeButton("Cancel") { dialog, _ ->
                        dialog.cancel()
                    }
                }.show()
            }
        }
    }
}
