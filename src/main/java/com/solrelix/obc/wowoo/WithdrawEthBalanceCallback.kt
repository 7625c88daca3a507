/*
 * Decides whether the amount typed on the withdraw screen can go ahead once the ETH and LFX
 * balances arrive. In the ETH branch it stores the balance, turns the fee choice into an estimate
 * through the fragment, and checks the amount and then the amount plus fee against the balance.
 * Errors go to labels on the UI thread or to a dialog. Only when both checks pass does it start
 * the address check, passing itself and the estimate to EthWithdrawAddressCallback. All the state
 * it reads or writes lives on the fragment and on the submit listener's fields.
 */
package com.solrelix.obc.wowoo

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

/**
 * Callback for the ETH balance lookup on the withdraw screen: validates the entered amount against
 * the balances, then hands the address check on. Ref holders are read at call time, so their
 * current element is used.
 */
class WithdrawEthBalanceCallback(
    val outer: WithdrawViewCallback,
    val feeChoose: Ref.ObjectRef<*>,
    val ethWalletAddress: Ref.ObjectRef<*>,
    val passkey: String
) :
    (Array<String>) -> Unit {
    // ethBalance[0] is the ETH balance, ethBalance[1] the LFX balance
    override fun invoke(ethBalance: Array<String>) {

        // Any ETH balance other than the exact string "0" takes this path; "0.0" or an empty
        // string would not count as zero.
        if (ethBalance[0] != "0") {

            // The balance is stored on the fragment, and the comparisons below read it back from
            // there.
            outer.fragment.ethBalance    = ethBalance[0]

            var userInputValueDouble     = outer.userInputValue.text.toString().toDouble()
            // feeChoose must hold a String parsable as a Double, or the cast or parse throws.
            var fixedFee                 = (feeChoose.element as String).toDouble()

            // Going through BigDecimal gives plain notation, e.g. 1.0E-5 becomes "0.000010", so
            // the estimate never receives exponent form.
            val txnFee          = BigDecimal(fixedFee.toString()).toPlainString()
            // This estimate, not the raw fee choice, is used in the total below and passed on to
            // the address callback.
            val estimateFee     = outer.fragment.getEstimateFeeETH(txnFee)
            // Total ETH needed is fee plus amount, e.g. 0.002 + 0.5 = 0.502.
            val toEthAmount     = estimateFee.toDouble() + userInputValueDouble

            // Rejects the amount before the fee is considered; equal balance and amount also
            // fails, since nothing would be left for the fee.
            if(outer.fragment.ethBalance.toDouble() <= userInputValueDouble){
                // Label text is set inside runOnUiThread, so this callback can be invoked off the
                // main thread.
                outer.fragment.activity!!.runOnUiThread {
                    outer.fragment.requireView().findViewById<TextView>(R.id.errorAmount).text = "Not enough ETH balance in your wallet"
                }
                // Returning here means neither the fee dialog nor the address check starts.
                return
            }

            // Example: balance 0.5, amount 0.499 and estimate 0.002. The check above passes
            // because 0.5 > 0.499, but the total is 0.501 > 0.5, so the dialog asks for at least
            // 0.501 ETH.
            if (outer.fragment.ethBalance.toDouble() < toEthAmount) {
                // toPlainString keeps the minimum in decimal form, even for totals small enough
                // that Double.toString would use exponent form.
                val str =
                    "Your balance did not reach our minimum amount to make a transaction including fee charge. \n" +
                        "You must have atleast ${BigDecimal(toEthAmount.toString()).toPlainString()} ETH"

                // Balance covers the amount but not amount plus fee.
                outer.fragment.showDialog(str)

            } else {

                // Only when both checks pass is the destination address validated; the check
                // reports back through EthWithdrawAddressCallback.
                outer.fragment.ethFunction.checkAddressETH(
                    outer.userInputAdd.text.toString(),
                    outer.fragment.context!!,
                    EthWithdrawAddressCallback(
                        this,
                        estimateFee
                    )
                )

            }

        }
        else if ((ethBalance[1] != "0" && ethBalance[0] == "0") ||
            (ethBalance[1] == "0" && ethBalance[0] != "0") ||
            (ethBalance[1] == "0" && ethBalance[0] == "0")
        ) {

            // Reached only when the ETH balance is "0", so the first check below normally stops
            // the flow.
            outer.fragment.lesBalance    = ethBalance[1]
            // Both balances are stored. lesBalance receives ethBalance[1], the LFX value.
            outer.fragment.ethBalance    = ethBalance[0]

            var userInputValueDouble     = outer.userInputValue.text.toString().toDouble()
            var fixedFee                 = (feeChoose.element as String).toDouble()
            val txnFee                   = BigDecimal(fixedFee.toString()).toPlainString()

            // Example: lesBalance "0" with amount 1 gives 0 <= 1, so the amount error is shown.
            if(outer.fragment.lesBalance.toDouble() <= userInputValueDouble){
                outer.fragment.activity!!.runOnUiThread {
                    outer.fragment.requireView().findViewById<TextView>(R.id.errorAmount).text = "Not enough ETH balance in your wallet"
                }
                return
            }

            // The raw fee choice is compared here, not the estimated fee used in the first branch.
            if(outer.fragment.ethBalance.toDouble() <= txnFee.toDouble()){
                outer.fragment.activity!!.runOnUiThread {
                    outer.fragment.requireView().findViewById<TextView>(R.id.errorFee).text = "Not enough ETH balance in your wallet for transaction fee"
                }
                return
            }

        }
        else {

            // The closing else can never run, since the two branches above cover every ETH
            // balance; the snackbar is therefore unreachable here.
            outer.fragment.closeKeyboard()
            val snackbar = Snackbar.make(
                outer.fragment.requireView().findViewById<RelativeLayout>(R.id.withdraw),
                "Your ETH wallet balance is empty or not loaded!",
                Snackbar.LENGTH_LONG
            )
            val snackbarView = snackbar.view
            // Snackbar.make takes only the anchor, text and duration, so the background is
            // recoloured through the snackbar's view.
            snackbarView.setBackgroundColor(
                ContextCompat.getColor(
                    outer.fragment.context!!,
                    R.color.black_80_opacity
                )
            )
            snackbar.show()

        }
    }
}
