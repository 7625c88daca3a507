/*
 * Builds and shows the ETH withdrawal confirmation dialog from the amount and address fields and
 * the estimated fee. Agree submits and replaces the stored pending withdrawal with one record: a
 * random id, sender, recipient, amount, chosen fee and timestamp. It then opens the PIN activity
 * with a changeFragment extra. Cancel goes to the shared cancel listener.
 */
package com.solrelix.obc.wowoo

import android.app.AlertDialog
import android.content.Intent
import android.text.Html
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.floor

/**
 * ETH confirmation dialog showing the fee estimated before address validation.
 */
internal class EthWithdrawConfirmRunnable(private val outer: EthWithdrawAddressCallback) : Runnable {

    override fun run() {
        val builder = AlertDialog.Builder(outer.outer.outer.outer.requireActivity())
            .setTitle("Are you sure you want to continue your transaction?")
        val sValue =
            outer.outer.outer.userInputValue.text.toString()

        // BigDecimal throws on an empty or non-numeric field, and nothing here catches it. The
        // scale is kept, so "0.50" shows as 0.50.
        val sv = BigDecimal(sValue).toString()
        builder.setMessage(
            Html.fromHtml(
                "Amount : " +
                        "<b>" + sv + " ETH</b><br>" +
                        "Transaction Fee : <b>" + outer.estimateFee.toPlainString() + " ETH</b><br><br>" +
                        "To Address : <br><b>" + outer.outer.outer.userInputAdd.text.toString() + "</b>"
            )
        )
            .setPositiveButton(
                "Agree"
            ) { _, _ ->
                outer.outer.outer.outer.performSubmit()
                // Storage errors are only logged; the PIN screen still opens.
                try {
                    // floor gives a Double, so the id text ends in ".0", in the range
                    // 1..999999999999.
                    val id = "" + floor(Math.random() * 999999999999L + 1)
                    // When the shared address is null or not a String, this cast throws before
                    // anything is stored.
                    val walletAddress = outer.outer.ethWalletAddress.element as String
                    // The pattern is fixed, but the default locale decides how the date text is
                    // written.
                    val sdf1 = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                    val currentDateandTime = sdf1.format(Date())
                    val data = TXListData()
                    data.id = id
                    data.sf = walletAddress
                    data.st = outer.outer.outer.userInputAdd.text.toString()
                    val sValue =
                        outer.outer.outer.userInputValue.text.toString()

                    // The amount is parsed again when Agree is pressed, so edits made while the
                    // dialog is open are stored, not the amount shown.
                    val sv = BigDecimal(sValue).toString()
                    data.sv = sv
                    data.p = outer.outer.passkey
                    data.timestamp = currentDateandTime.toString().trim()
                    // The fee stored is the chosen fee, while the dialog showed the estimated one.
                    data.fee = outer.outer.feeChoose.element as String
                    // The delete runs first, so if the insert then throws, the earlier record is
                    // already gone and is not restored.
                    outer.outer.outer.dbh.deleteTXDataClient()
                    outer.outer.outer.dbh.insertTXClient(data)
                    // The log line formats a new Date, so its time can differ slightly from the
                    // stored timestamp.
                    outer.outer.outer.outer.commonLib.appendLog("" + sdf1.format(Date()) + " - " + "Successfully btnSubmit clickOnListener operation")
                } catch (e: Exception) {
                    outer.outer.outer.outer.commonLib.appendLog(
                        "" + outer.outer.outer.outer.sdf.format(Date()) + " - Line " + Exception().stackTrace[0].lineNumber + " : " + outer.outer.outer.outer.javaClass.simpleName + " " + e.message
                    )
                }



                val intent = Intent(outer.outer.outer.outer.activity, pinWithdraw::class.java)
                intent.putExtra("changeFragment", "wallet_copiedETH")
                outer.outer.outer.outer.startActivity(intent)
            }
            .setNegativeButton(
                "Cancel",
                EthWithdrawCancelListener
            )
            .show()
    }
}
