/*
 * First step of a WWB send. It stores both balances on the fragment, then checks WWB against the
 * amount and ETH against the estimated fee. It stops at the first shortfall with a message.
 */
package com.solrelix.obc.wowoo

import android.widget.TextView
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

/**
 * Balance callback of a WWB (ERC-20) send: args[0] is the ETH balance, args[1] the WWB balance.
 * With enough WWB for the amount and ETH for the fee it checks the address, and
 * SubmitAddressCheckCallback confirms the send.
 */
class SubmitClickHandler(
    val outer: WithdrawSubmitScope,
    val feeChoose: Ref.ObjectRef<String>,
    val ethWalletAddress: Ref.ObjectRef<String>,
    val passkey: String
) : (Array<String>) -> Unit {
    override fun invoke(args: Array<String>) {
        val fragment = outer.outer
        fragment.wwbBalance = args[1]
        fragment.ethBalance = args[0]
        val amount = outer.userInputValue.text.toString().toDouble()
        // The fee text is normalised through Double: "0.00002" becomes "2.0E-5", then "0.000020"
        // before it reaches getEstimateFee.
        val estimateFee = fragment.getEstimateFee(BigDecimal(feeChoose.element.toDouble().toString()).toPlainString())
        // This is compared as Double, while the ETH check below uses exact BigDecimal comparison.
        if (fragment.wwbBalance.toDouble() < amount) {
            fragment.activity!!.runOnUiThread {
                fragment.requireView().findViewById<TextView>(R.id.errorAmount).text = "Not enough WWB balance in your wallet"
            }
        } else if (BigDecimal(fragment.ethBalance) < estimateFee) {
            fragment.showDialog("Your balance did not reach our minimum amount to make a transaction including fee charge. \nYou must have atleast: ${estimateFee.toPlainString()} ETH")
        } else {
            fragment.ethFunction.checkAddressETH(outer.userInputAdd.text.toString(), fragment.context!!, SubmitAddressCheckCallback(this, estimateFee))
        }
    }
}
