/*
 * Checks a BTC withdrawal against the wallet balance once the balance arrives. The balance is
 * stored on the withdraw fragment, and the entered amount plus the chosen fee is compared with it.
 * The flow ends in one of three ways: an amount error, a snackbar for an empty balance, or an
 * address check answered to BtcWithdrawAddressCallback. The three Ref holders come from the form
 * and travel on to the dialog: feeChoose is the fee added here, feeWrap the fee text shown, and
 * btcWalletAddress the sender stored on Agree.
 */
package com.solrelix.obc.wowoo

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class BtcWithdrawBalanceCallback(
    val outer: WithdrawSubmitScope,
    val feeChoose: Ref.ObjectRef<*>,
    val feeWrap: Ref.ObjectRef<*>,
    val btcWalletAddress: Ref.ObjectRef<*>
) : Lambda<Unit>(1), Function1<List<String>, Unit> {

    override fun invoke(args: List<String>) {
        if (args[0] != "0" && args[0] != "") {
            // A non-"0" balance loses its first and last characters, e.g. "\"0.5\"" becomes "0.5";
            // an empty one (wallet not loaded) is kept as "0".
            outer.outer.btcBalance = args[0].substring(1, args[0].length - 1)
        } else {
            outer.outer.btcBalance = "0"
        }
        // An empty or "0" balance shows the snackbar instead of validating.
        if (args[0] != "0" && args[0] != "") {
            val balance = outer.outer.btcBalance.toBigDecimalOrNull()
            // Example: an amount of 0.5 plus a fee of 0.0001 requires 0.5001, so a balance of 0.5
            // gets the minimum message.
            val required = outer.userInputValue.text.toString().toBigDecimalOrNull()
                ?.add(BigDecimal(feeChoose.element as String?))
            // If the balance fails to parse, the check is skipped and address validation still
            // runs; an amount that fails to parse is reported instead.
            if (required == null) {
                // Both error writes are posted to the UI thread, because this reply may arrive on
                // a network thread.
                outer.outer.activity!!.runOnUiThread {
                    val errorAmount = outer.outer.requireView().findViewById<View>(R.id.errorAmount) as TextView
                    errorAmount.text = "Please enter a valid amount."
                }
            } else if (balance != null && balance < required) {
                outer.outer.activity!!.runOnUiThread {
                    val errorAmount = outer.outer.requireView().findViewById<View>(R.id.errorAmount) as TextView
                    errorAmount.text = "Your balance did not reach our minimum amount to make a transaction including fee charge."
                }
            } else {
                //check address validation
                outer.outer.btcFunction.checkAdressBTC(
                    outer.userInputAdd.text.toString(),
                    outer.outer.context!!,
                    BtcWithdrawAddressCallback(this)
                )
            }
        } else {
            val snackbar =
                Snackbar.make(outer.outer.requireView().findViewById<RelativeLayout>(R.id.withdraw), "Your BTC wallet balance is empty or not loaded!", Snackbar.LENGTH_LONG)
            // The snackbar is anchored on the withdraw layout and recoloured with black_80_opacity
            // before it shows.
            snackbar.view.setBackgroundColor(ContextCompat.getColor(outer.outer.context!!, R.color.black_80_opacity))
            snackbar.show()
        }
    }
}
