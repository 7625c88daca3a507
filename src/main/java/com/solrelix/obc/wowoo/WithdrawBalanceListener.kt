/*
 * Checks a withdrawal request against the ETH and WWX balances passed in, then either shows an
 * error or asks the user to confirm the transfer. The balances come in as strings and are first
 * stored on the fragment held by the parent scope, and the later checks read them back from there.
 * The amount and address fields, the fee holder and the database helper all come from that scope.
 * The checks run in order: WWX amount, then ETH fee, then an asynchronous address check. On
 * confirmation it submits, stores one transaction record and opens the PIN screen.
 */
package com.solrelix.obc.wowoo

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.Html
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * The fee and wallet address are read through Ref holders when a step runs, not when the listener
 * is built, so later changes to them are seen.
 */
class WithdrawBalanceListener(private val parent: WithdrawSubmitScope,
                              private val feeChoose: Ref.ObjectRef<String>,
                              private val wwxWalletAddress: Ref.ObjectRef<String>,
                              private val passkey: String):((Array<String>)-> Unit) {
    // args[0] is the ETH balance, args[1] is the WWX balance
    override fun invoke(args: Array<String>) {
        // The balances are compared as strings, so only the exact text "0" counts as zero; "0.0"
        // takes this branch.
        if (args[1] != "0" && args[0] != "0") {
            parent.fragment.wwxBalance = args[1]
            parent.fragment.ethBalance = args[0]

            // An empty or non-numeric amount throws NumberFormatException here, and this method
            // does not catch it.
            val amtEntered = parent.userInputValue.text.toString().toDouble()
            val feeInETHDouble = feeChoose.element!!.toDouble()
            // The fee goes through Double first, so a small fee such as 0.00001 becomes "1.0E-5",
            // and toPlainString turns it into "0.000010" before it reaches getEstimateFee.
            val feeInETH = BigDecimal("$feeInETHDouble").toPlainString()

            val feeToTransferInETHBigDecimal =
                parent.fragment.getEstimateFee(feeInETH)
            // This uses >=, so withdrawing exactly the whole WWX balance passes this check.
            if (parent.fragment.wwxBalance.toDouble() >= amtEntered) {
                // The ETH balance must cover the estimated fee from getEstimateFee, not the raw
                // chosen fee, and BigDecimal avoids rounding in the comparison.
                if (BigDecimal(parent.fragment.ethBalance) >= feeToTransferInETHBigDecimal) {
                    // The callback gets a string, and only the exact text "false" counts as an
                    // invalid address; any other result goes on to confirmation.
                    parent.fragment.ethFunction.checkAddressETH(parent.userInputAdd.text.toString(), parent.fragment.context!!) {
                        if (it == "false") {
                            parent.fragment.view!!.findViewById<TextView>(R.id.errorAddress).text =
                                "Address not valid!"
                        } else {
                            // The dialog is built inside runOnUiThread because the address
                            // callback may run off the main thread.
                            parent.fragment.activity!!.runOnUiThread(object : Runnable {
                                override fun run() {
                                    AlertDialog.Builder(parent.fragment.requireActivity())
                                        .setTitle("Are you sure you want to continue your transaction?")
                                        .setMessage(Html.fromHtml("Amount : <b>${parent.userInputValue.text.toString().toBigDecimal()} WWX</b><br>Transaction Fee : <b>${feeToTransferInETHBigDecimal.toPlainString()} ETH</b><br><br>To Address : <br><b>${parent.userInputAdd.text.toString()}</b>"))
                                        .setPositiveButton("Agree", object : DialogInterface.OnClickListener {
                                            override fun onClick(di: DialogInterface, i: Int) {
                                                // performSubmit runs first, before the record is
                                                // built or any step in the try block can fail.
                                                parent.fragment.performSubmit()
                                                try {
                                                    // The id is the string form of a Double between 1
                                                    // and 999999999999, so a value such as
                                                    // 123456789012.0 is written as "1.23456789012E11".
                                                    var randomChar = "" +
                                                            Math.floor(Math.random() * 999999999999L + 1)
                                                    val from = wwxWalletAddress.element
                                                    val sdf =
                                                        SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                                                    val currentDate = sdf.format(Date())
                                                    val data = TXListData()
                                                    data.id = randomChar
                                                    data.sf = from
                                                    data.st = parent.userInputAdd.text.toString()
                                                    // Parsing the amount as BigDecimal keeps the text
                                                    // the user typed, such as "1.50", without Double
                                                    // rounding.
                                                    data.sv = BigDecimal(
                                                        parent.userInputValue.text.toString()
                                                    ).toString()
                                                    data.p = passkey
                                                    data.timestamp = currentDate.toString().trim()
                                                    data.fee = feeChoose.element
                                                    // The delete runs before the insert, so it cannot
                                                    // remove the record built above.
                                                    parent.dbh.deleteTXDataClient()
                                                    parent.dbh.insertTXClient(data)

                                                    parent.fragment.commonLib.appendLog(
                                                        sdf.format(Date())
                                                            .toString() + " - Successfully btnSubmit clickOnListener operation"
                                                    )
                                                } catch (e: java.lang.Exception) {
                                                    parent.fragment.commonLib.appendLog(
                                                        parent.fragment.sdf.format(Date())
                                                            .toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + parent.fragment.javaClass.simpleName + " " + e.message
                                                    )
                                                }
                                                    // The intent is built after the try/catch, so the
                                                    // PIN screen opens even when storing the record
                                                    // failed.
                                                    val intent = Intent(
                                                        parent.fragment.activity,
                                                        pinWithdraw::class.java
                                                    )
                                                    intent.putExtra("changeFragment", "wallet_copiedWWX")
                                                    parent.fragment.startActivity(
                                                        intent
                                                    )
                                            }
                                        })
                                        .setNegativeButton("Cancel", CancelClickListener)
                                        .show()
                                }
                            }
                            )
                        }
                    }
                } else {
                    // The message shows the estimated fee from getEstimateFee, the same value the
                    // balance was compared against.
                    val getMessage =
                        "Your balance did not reach our minimum amount to make a transaction including fee charge. \nYou must have atleast: ${feeToTransferInETHBigDecimal.toPlainString()} ETH"
                    parent.fragment.showDialog(getMessage)
                }
            } else {
                // The WWX shortfall is written into the errorAmount field, not shown as a dialog.
                parent.fragment.activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        parent.fragment.view!!.findViewById<TextView>(R.id.errorAmount)
                            .text = "Not enough WWX balance in your wallet"
                    }
                })
            }
        } else if ((args[1] == "0" && args[0] != "0") || (args[1] != "0" && args[0] == "0") || (args[1] == "0" && args[0] == "0")) {
            parent.fragment.wwxBalance = args[1]
            parent.fragment.ethBalance = args[0]

            val amtEntered = parent.userInputValue.text.toString().toDouble()
            val feeInETHDouble = feeChoose.element!!.toDouble()
            val feeInETH = BigDecimal("$feeInETHDouble").toPlainString()

            // Unlike the first branch, this comparison is strict, so a balance equal to the amount
            // fails it.
            if (parent.fragment.wwxBalance.toDouble() > amtEntered) {
                // The ETH balance is compared with the chosen fee itself, not with an estimate
                // from getEstimateFee, and both values are compared as Doubles.
                if (parent.fragment.ethBalance.toDouble() > feeInETH.toDouble()) {
                } else {
                    parent.fragment.activity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            parent.fragment.view!!
                                .findViewById<TextView>(R.id.errorFee).text =
                                "Not enough ETH balance in your wallet for transaction fee"
                        }
                    })
                }
            } else {
                parent.fragment.activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        parent.fragment.view!!.findViewById<TextView>(R.id.errorAmount)
                            .text = "Not enough WWX balance in your wallet"
                    }
                })
            }
        } else {
            parent.fragment.closeKeyboard()
            // The snackbar is attached to the withdraw RelativeLayout, which is looked up in the
            // fragment's view, and the keyboard is closed first so it does not hide the message.
            val snackbar = Snackbar
                .make(
                    parent.fragment.view!!.findViewById<RelativeLayout>(R.id.withdraw),
                    "Your WWX wallet balance is empty or not loaded!",
                    Snackbar.LENGTH_LONG
                )

            val sbView = snackbar.view
            // The background colour is read through the fragment's context, which must be non-null
            // at this point.
            sbView.setBackgroundColor(
                ContextCompat.getColor(
                    parent.fragment.context!!,
                    R.color.black_80_opacity
                )
            )
            snackbar.show()
        }
    }
}
