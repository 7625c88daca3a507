/*
 * Checks a WWB withdrawal once the ETH and WWB balances come back. On success it leads the user
 * through a confirmation dialog, a stored transaction record and the PIN screen. With a non-zero
 * WWB balance it compares the amount with the WWB balance and the ETH balance with an estimated
 * fee, then validates the address through checkAddressNEO. The zero-balance branch only sets error
 * labels. The fragment's wwbBalance, ethBalance and lesBalance are written as side effects and
 * read back for the comparisons.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlin.math.floor

/**
 * Callback for a pair of balance strings: args[0] is compared and stored as the ETH balance,
 * args[1] as the WWB balance; a value of "0" picks the branch.
 */
internal class WwbWithdrawBalanceCallback(
    private val outer: WithdrawSubmitScope,
    private val feeChoose: Ref.ObjectRef<*>,
    private val ethWalletAddress: Ref.ObjectRef<*>,
    private val passkey: String
) : Lambda<Unit>(1), Function1<Array<String>, Unit> {

    /**
     * Each branch parses the typed amount and the fee choice first. A blank amount, or a fee
     * element that is not a numeric String, throws before any check.
     */
    override fun invoke(args: Array<String>) {
        if (args[1] != "0") {
            outer.outer.wwbBalance = args[1]
            val lesValue = outer.userInputValue.text.toString().toDouble()
            val feeValue = (feeChoose.element as String).toDouble()
            // feeTx is the fee in plain decimal, e.g. 1.0E-4 becomes "0.00010", which is the form
            // getEstimateFee receives.
            val feeTx = BigDecimal(feeValue.toString()).toPlainString()
            // The fee the ETH balance must exceed comes from getEstimateFee on the chosen fee, not
            // from the raw fee value.
            val estFee = outer.outer.getEstimateFee(feeTx)
            var temp1: Double
            // temp1 holds the estimate as a Double for the ETH comparison below.
            temp1 = estFee.toDouble()
            // Either way ethBalance ends up equal to args[0]; the else only spells out the "0"
            // case.
            if (args[0] != "0") {
                outer.outer.ethBalance = args[0]
            } else {
                outer.outer.ethBalance = "0"
            }
            // Equal WWB balance and amount pass here, while the later branch rejects equality.
            if ((outer.outer.wwbBalance.toDouble()) < lesValue) {
                outer.outer.activity!!.runOnUiThread {
                    val errorAmount = outer.outer.requireView().findViewById<View>(R.id.errorAmount) as TextView
                    errorAmount.text =
                        "Not enough WWB balance in your wallet"
                }
            } else if ((outer.outer.ethBalance.toDouble()) <= (temp1)) {
                //check balance again
                val msgDialog =
                    "Your balance did not reach our minimum amount to make a transaction including fee charge. \n" + "You must have atleast: " + (estFee.toPlainString()) + " ETH"
                outer.outer.showDialog(msgDialog)
            } else {
                //check validation address
                outer.outer.ethFunction.checkAddressNEO(
                    outer.userInputAdd.text.toString(),
                    outer.outer.context!!
                ) { result ->
                    if (result == "false") {
                        // This write runs inside the callback without runOnUiThread, unlike the
                        // other error labels.
                        val errorAddress = outer.outer.requireView().findViewById<View>(R.id.errorAddress) as TextView
                        errorAddress.text = "Address not valid!"
                    } else {
                        // The dialog is built on the UI thread because the address callback may
                        // arrive on another thread.
                        outer.outer.activity!!.runOnUiThread {
                            // The builder uses requireActivity, which throws if the fragment is no
                            // longer attached when this runnable runs.
                            val builder = androidx.appcompat.app.AlertDialog.Builder(outer.outer.requireActivity())
                                .setTitle("Are you sure you want to continue your transaction?")
                            val sValue =
                                outer.userInputValue.text.toString()

                            // BigDecimal keeps the typed amount in decimal form, so "0.1" shows as
                            // 0.1 instead of a double rounding.
                            val sv = BigDecimal(sValue).toString()
                            // Html.fromHtml turns the <b> and <br> tags into bold text and line
                            // breaks in the message.
                            builder.setMessage(
                                Html.fromHtml(
                                    "Amount : " +
                                            "<b>" + sv + " ETH</b><br>" +
                                            "Transaction Fee : <b>" + estFee.toPlainString() + " ETH</b><br><br>" +
                                            "To Address : <br><b>" + outer.userInputAdd.text.toString() + "</b>"
                                )
                            )
                                .setPositiveButton(
                                    "Agree"
                                ) { _, _ ->
                                    outer.outer.performSubmit()
                                    // Any failure while storing the record is only logged; the PIN
                                    // screen still opens below.
                                    try {
                                        // floor returns a Double, so the id text ends in ".0",
                                        // e.g. "123456789.0", within 1..999999999999.
                                        val id = "" + floor(
                                            Math.random() * 999999999999L + 1
                                        )
                                        // The sender is whatever the Ref holds at click time. A
                                        // non-String element makes the cast throw, and the catch
                                        // below logs it.
                                        val walletAddress =
                                            ethWalletAddress.element as String
                                        // This formatter is local to the click, with the pattern
                                        // yyyy/MM/dd HH:mm:ss in the device locale. The catch uses
                                        // the fragment's sdf instead.
                                        val sdf1 = SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss",
                                            Locale.getDefault()
                                        )
                                        val currentDateandTime = sdf1.format(Date())
                                        // The record is filled from the values above and from the
                                        // address and amount fields as they stand when Agree is
                                        // pressed.
                                        val data = TXListData()
                                        data.id = id
                                        data.sf = walletAddress
                                        data.st = outer.userInputAdd.text.toString()
                                        val sve = outer.userInputValue.text.toString()

                                        val svee = BigDecimal(sve).toString()
                                        data.sv = svee
                                        data.p = passkey
                                        data.timestamp = currentDateandTime.toString().trim()
                                        data.fee = feeChoose.element as String
                                        // deleteTXDataClient runs before insertTXClient, so
                                        // whatever it clears cannot include the row inserted next.
                                        outer.dbh.deleteTXDataClient()
                                        outer.dbh.insertTXClient(data)
                                        outer.outer.commonLib.appendLog(
                                            "" + sdf1.format(Date()) + " - " + "Successfully btnSubmit clickOnListener operation"
                                        )
                                    } catch (e: Exception) {
                                        // Exception().stackTrace[0].lineNumber gives the line
                                        // where this new Exception is created, not the line where
                                        // e was thrown.
                                        outer.outer.commonLib.appendLog(
                                            "" + outer.outer.sdf.format(Date()) + " - Line " + Exception().stackTrace[0].lineNumber + " : " + outer.outer.javaClass.simpleName + " " + e.message
                                        )
                                    }
                                    // The extra tells pinWithdraw which wallet the flow came from.
                                    val intent = Intent(outer.outer.activity, pinWithdraw::class.java)
                                    intent.putExtra("changeFragment", "wallet_copiedETH")
                                    outer.outer.startActivity(intent)
                                }
                                .setNegativeButton(
                                    "Cancel"
                                ) { dialog, _ -> dialog.cancel() }
                                .show()
                        }
                    }
                }
            }
        } else if (args[1] == "0" && args[0] != "0" || args[1] != "0" && args[0] == "0" || args[1] == "0" && args[0] == "0") {
            // This branch is entered whenever args[1] is "0", because one of the three pairs then
            // always holds. Here lesBalance, not wwbBalance, receives the WWB value.
            outer.outer.lesBalance = args[1]
            outer.outer.ethBalance = args[0]
            val lesValue = outer.userInputValue.text.toString().toDouble()
            val feeValue = (feeChoose.element as String).toDouble()
            val feeTx = BigDecimal(feeValue.toString()).toPlainString()
            // With args[1] "0", any positive amount fails this check.
            if ((outer.outer.lesBalance.toDouble()) <= (lesValue)) {
                outer.outer.activity!!.runOnUiThread {
                    val errorAmount = outer.outer.requireView().findViewById<View>(R.id.errorAmount) as TextView
                    errorAmount.text =
                        "Not enough WWB balance in your wallet"
                }
            } else if ((outer.outer.ethBalance.toDouble()) <= (feeTx.toDouble())) {
                outer.outer.activity!!.runOnUiThread {
                    val errorFee = outer.outer.requireView().findViewById<View>(R.id.errorFee) as TextView
                    errorFee.text =
                        "Not enough ETH balance in your wallet for transaction fee"
                }
            }
        } else {
            // The keyboard is closed first so it does not cover the snackbar at the bottom of the
            // withdraw layout.
            outer.outer.closeKeyboard()
            val snackbar =
                Snackbar.make(outer.outer.requireView().findViewById<RelativeLayout>(R.id.withdraw), "Your WWB wallet balance is empty or not loaded!", Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(ContextCompat.getColor(outer.outer.context!!, R.color.black_80_opacity))
            snackbar.show()
        }
    }
}
