/*
 * Checks a fetched pair of balances, ETH at index 0 and LFX at index 1, against the typed amount
 * and the chosen fee before a withdrawal can go on. Both strings are stored on the fragment first.
 * The checks then either write an error into the view, show the minimum-fee dialog, or hand the
 * destination address to checkAddressETH with an AddressCheckCallback that carries this object and
 * the estimated fee. That callback chain later reads feeChoose, lesWalletAddress and passkey from
 * here when ConfirmRunnable builds the transaction record.
 */
package com.solrelix.obc.wowoo

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

class LesBalanceCallback(
    val outer: WithdrawViewCallback,
    val feeChoose: Ref.ObjectRef<*>,
    val lesWalletAddress: Ref.ObjectRef<*>,
    val passkey: String
) : (Array<String>) -> Unit {
    // ethBalance[0] is the ETH balance, ethBalance[1] the LFX balance
    override fun invoke(ethBalance: Array<String>) {

        // Zero is matched as the exact string "0", so a balance such as "0.0" counts as non-zero
        // and takes this branch.
        if (ethBalance[1] != "0" && ethBalance[0] != "0") {
            outer.fragment.lesBalance    = ethBalance[1]
            outer.fragment.ethBalance    = ethBalance[0]

            var userInputValueDouble     = outer.userInputValue.text.toString().toDouble()
            var fixedFee                 = (feeChoose.element as String).toDouble()

            val txnFee          = BigDecimal(fixedFee.toString()).toPlainString()
            val estimateFee     = outer.fragment.getEstimateFee(txnFee)

            // This is a strict less-than. With 10 LFX and an input of 10 this branch passes, while
            // the branch below rejects the same values.
            if(outer.fragment.lesBalance.toDouble() < userInputValueDouble){
                outer.fragment.activity!!.runOnUiThread {
                    outer.fragment.requireView().findViewById<TextView>(R.id.errorAmount).text = "Not enough LFX balance in your wallet"
                }
                return
            }

            // BigDecimal compareTo ignores scale, so an ETH balance of "0.010" meets an estimate
            // of 0.01.
            if (BigDecimal(outer.fragment.ethBalance).compareTo(estimateFee) < 0) {

                val str =
                    "Your fee did not reach our minimum amount to make a transaction. \n" +
                        "You must have atleast: ${estimateFee.toPlainString()} ETH"

                outer.fragment.showDialog(str)

            }
            else {

                outer.fragment.ethFunction.checkAddressETH(
                    outer.userInputAdd.text.toString(),
                    outer.fragment.context!!,
                    AddressCheckCallback(
                        this,
                        estimateFee
                    )
                )

            }

        }
        else if ((ethBalance[1] == "0" && ethBalance[0] != "0") ||
            (ethBalance[1] != "0" && ethBalance[0] == "0") ||
            (ethBalance[1] == "0" && ethBalance[0] == "0")
        ) {

            outer.fragment.lesBalance    = ethBalance[1]
            outer.fragment.ethBalance    = ethBalance[0]

            var userInputValueDouble     = outer.userInputValue.text.toString().toDouble()
            var fixedFee                 = (feeChoose.element as String).toDouble()

            val txnFee          = BigDecimal(fixedFee.toString()).toPlainString()

            // Even when both checks pass, this branch starts no address check and no dialog.
            if(outer.fragment.lesBalance.toDouble() <= userInputValueDouble){
                outer.fragment.activity!!.runOnUiThread {
                    outer.fragment.requireView().findViewById<TextView>(R.id.errorAmount).text = "Not enough LFX balance in your wallet"
                }
                return
            }

            // This compares against the raw chosen fee, not the estimate used in the branch above.
            // An ETH balance of 0.5 with a fee of 0.5 is rejected here.
            if(outer.fragment.ethBalance.toDouble() <= txnFee.toDouble()){
                outer.fragment.activity!!.runOnUiThread {
                    outer.fragment.requireView().findViewById<TextView>(R.id.errorFee).text = "Not enough ETH balance in your wallet for transaction fee"
                }
                return
            }

        }
        else {

            outer.fragment.closeKeyboard()
            val snackbar = Snackbar.make(
                outer.fragment.requireView().findViewById<RelativeLayout>(R.id.withdraw),
                "Your LFX wallet balance is empty or not loaded!",
                Snackbar.LENGTH_LONG
            )
            val snackbarView = snackbar.view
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
