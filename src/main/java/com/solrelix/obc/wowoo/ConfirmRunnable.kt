/*
 * Shows a confirmation dialog that sums up a pending transfer and, once the user agrees, records
 * the transfer and opens the PIN screen. It reaches the fragment, the input fields and the
 * database helper through the outer chain, which runs AddressCheckCallback, then
 * LesBalanceCallback, then WithdrawViewCallback. The Agree handler first calls performSubmit. It
 * then builds a TXListData record from the inputs and from the balance callback's fee, address and
 * passkey, stores it, writes a log line and finally starts pinWithdraw. Cancel only closes the
 * dialog.
 */
package com.solrelix.obc.wowoo

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.Html
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConfirmRunnable (val outer: AddressCheckCallback) :Runnable {
    override fun run() {

        // The amount is shown through BigDecimal, so the input must parse as a decimal, or a
        // NumberFormatException escapes run before the dialog appears. The fee shown is the
        // estimate carried by AddressCheckCallback.
        AlertDialog.Builder(outer.outer.outer.fragment.requireActivity())
            .setTitle("Are you sure you want to continue your transaction?")
            .setMessage(
                Html.fromHtml(
                    "Amount : <b>${BigDecimal(outer.outer.outer.userInputValue.text.toString())} LFX</b><br>" +
                            "Transaction Fee : <b>${outer.estimateFee.toPlainString()} ETH</b><br><br>" +
                            "To Address : <br><b>${outer.outer.outer.userInputAdd.text.toString()}</b>"
                )
            )
            .setPositiveButton(
                "Agree",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        outer.outer.outer.fragment.performSubmit()

                        try {
                            // Produces a whole number from 1 to 999999999999 held as a Double.
                            // String concatenation uses Double's text form, so 123456789012.0
                            // becomes the id "1.23456789012E11".
                            var rnd: Double =  Math.floor(Math.random()*(999999999999-1+1)+1)
                            var id = ""+rnd
                            val lesWalletAddress = outer.outer.lesWalletAddress.element as String
                            var timeStamp = SimpleDateFormat(
                                "yyyy/MM/dd HH:mm:ss",
                                Locale.getDefault()
                            ).format(
                                Date()
                            )

                            val data = TXListData()
                            data.id = id
                            data.sf = lesWalletAddress
                            data.st = outer.outer.outer.userInputAdd.text.toString()
                            val value = outer.outer.outer.userInputValue.text.toString()
                            val stm = BigDecimal(value).toString()
                            data.sv = stm
                            data.p  = outer.outer.passkey
                            data.timestamp = timeStamp.toString().trim()
                            data.fee = outer.outer.feeChoose.element as String


                            // The delete is issued before the insert, so the new record is written
                            // after whatever the delete removes.
                            outer.outer.outer.dbh.deleteTXDataClient()
                            outer.outer.outer.dbh.insertTXClient(data)

                            outer.outer.outer.fragment.commonLib.appendLog(
                                SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss",
                                    Locale.getDefault()
                                ).format(
                                    Date()
                                ).toString() + " - Successfully btnSubmit clickOnListener operation"
                            )

                        } catch (e: Exception) {
                            // The logged line number is that of the newly created Exception, which
                            // is this catch block, not the place where the failure happened.
                            outer.outer.outer.fragment.commonLib.appendLog(
                                outer.outer.outer.fragment.sdf.format(Date()).toString() + " - Line " + Exception().getStackTrace()[0].getLineNumber() + " : " + outer.outer.outer.fragment.javaClass.simpleName + " " + e.message
                            )
                        }

                        // This sits outside the try, so the PIN screen opens even when building or
                        // storing the record failed.
                        val intent = Intent(outer.outer.outer.fragment.activity, pinWithdraw::class.java)
                        intent.putExtra("changeFragment", "wallet_copiedLES")
                        outer.outer.outer.fragment.startActivity(intent)

                    }
                }
            )
            .setNegativeButton(
                "Cancel",
                CancelClickListener
            )
            .show()
    }
}
