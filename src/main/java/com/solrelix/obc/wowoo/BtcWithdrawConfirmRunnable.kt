/*
 * Shows the confirmation of a BTC withdrawal, built from the form's amount and address and the fee
 * text in feeWrap. Agree stores the transfer as the single client transaction in the local
 * database and logs the outcome. It then starts pinWithdraw with changeFragment set to
 * wallet_copiedBTC. Cancel only closes the dialog.
 */
package com.solrelix.obc.wowoo

import android.app.AlertDialog
import android.content.Intent
import android.text.Html
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Confirmation dialog for a BTC withdrawal, posted to the UI thread once the address passes
 * validation.
 */
internal class BtcWithdrawConfirmRunnable(private val outer: BtcWithdrawAddressCallback) : Runnable {

    override fun run() {
        val builder = AlertDialog.Builder(outer.outer.outer.outer.requireActivity())
            .setTitle("Are you sure you want to continue your transaction?")
        val sValue = outer.outer.outer.userInputValue.text.toString()

        builder.setMessage(
            Html.fromHtml(
                "Amount : " +
                        "<b>" + BigDecimal(sValue) + " BTC</b><br>" +
                        "Transaction Fee : <b>" + (outer.outer.feeWrap.element as String?) + "</b><br><br>" +
                        "To Address : <br><b>" + outer.outer.outer.userInputAdd.text.toString() + "</b>"
            )
        )
            .setPositiveButton(
                "Agree"
            ) { _, _ ->
                val transaction = TXListData()
                // A failure is only logged, and the PIN screen still opens afterwards.
                try {
                    val walletAddress = outer.outer.btcWalletAddress.element as String
                    val sdf1 = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                    val currentDateandTime = sdf1.format(Date())
                    transaction.sf = walletAddress
                    transaction.fee = outer.outer.feeChoose.element as String
                    transaction.st = outer.outer.outer.userInputAdd.text.toString()
                    val sValueD = outer.outer.outer.userInputValue.text.toString()

                    // The amount is normalised through BigDecimal the same way as in the message,
                    // so the stored amount matches what the user agreed to.
                    val sv = BigDecimal(sValueD).toString()
                    transaction.sv = sv
                    transaction.timestamp = currentDateandTime.trim().toString()
                    // Removing the old record first keeps a single pending record in the client
                    // table.
                    outer.outer.outer.dbh.deleteTXDataClient()
                    outer.outer.outer.dbh.insertTXClient(transaction)
                    outer.outer.outer.outer.commonLib.appendLog(
                        "" + sdf1.format(Date()) + " - " + "Successfully btnSubmit clickOnListener operation"
                    )
                } catch (e: Exception) {
                    // The logged class name and time format come from the withdraw fragment
                    // reached through the outer chain, and the message is the caught exception's.
                    outer.outer.outer.outer.commonLib.appendLog(
                        "" + outer.outer.outer.outer.sdf.format(Date()) + " - Line " + Exception().stackTrace[0].lineNumber + " : " + outer.outer.outer.outer.javaClass.simpleName + " " + e.message
                    )
                }

                // The intent uses the fragment's activity as its context, so the fragment must
                // still be attached when Agree is pressed.
                val intent = Intent(outer.outer.outer.outer.activity, pinWithdraw::class.java)
                intent.putExtra("changeFragment", "wallet_copiedBTC")
                outer.outer.outer.outer.startActivity(intent)
            }
            .setNegativeButton(
                "Cancel",
                BtcWithdrawCancelListener
            )
            .show()
    }
}
