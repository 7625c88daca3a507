/*
 * Checks the withdraw form when submit is clicked and, only if every check passes, starts a
 * balance lookup for the chosen coin. The checks run in a fixed order: address present and of
 * valid length, amount present and positive, fee chosen, address not one of the user's own, then a
 * minimum amount per coin. The first failing check writes its message into the matching error
 * TextView and stops. On success the handler reads the stored fee rows for the coin from the
 * DataBaseHandler and turns the fee spinner's position into an amount. It then hands the fee and
 * sender address, in Ref holders, to a coin-specific callback passed to the fragment's balance
 * functions. Each click, passing or throwing, ends in a log line.
 */
package com.solrelix.obc.wowoo

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import java.math.BigDecimal
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Keeps no state between clicks, so every check reads the current widget text; transFee is read
 * through its Ref at click time, so a list placed in it after construction is the one indexed.
 */
class WithdrawSubmitListener(
    val fragment: withdraw,         // withdraw instance reference
    private val view: View,                     // View reference
    private val transFee: Ref.ObjectRef<List<String>>, // Ref of transFee
    private val spinnerFee: Spinner,             // Spinner spinnerFee
    private val userData: List<UserData>,        // user data bearing other crypto addresses
    val userInputAdd: TextView,          // user input address
    private val txt_coin_amount: TextView,       // amount to withdraw
    val userInputValue: TextView,        // user input amount
    private val spinnerCoin: Spinner,        // Spinner spinnerCoin
    val dbh: DataBaseHandler
) : View.OnClickListener {

    override fun onClick(v: View) {

        try {
            // Runs before any check, so the keyboard closes even when validation fails.
            fragment.closeKeyboard()

            // Coin spinner positions 0 to 4 select the coin-specific minimum, the fee format and
            // the balance callback below.
            val selectedCoin : Int = view.findViewById<Spinner>(R.id.spinnerCoin).selectedItemPosition
            // A fee spinner position past the end of the list throws IndexOutOfBoundsException,
            // which the catch below only logs.
            val userSelectedTransFee : String = transFee.element[spinnerFee.selectedItemPosition]
            var notMyWalletAddress : Boolean = true

            // Compares the typed text, untrimmed, with all five stored addresses of every UserData
            // row; any exact match marks the address as the user's own.
            for (data in userData)
            {
                if(data.lesWalletAddress == userInputAdd.text.toString())
                    notMyWalletAddress=false

                if(data.btcWalletAddress == userInputAdd.text.toString())
                     notMyWalletAddress=false

                if(data.ethWalletAddress == userInputAdd.text.toString())
                    notMyWalletAddress=false

                if(data.wwbWalletAddress == userInputAdd.text.toString())
                    notMyWalletAddress=false

                if(data.wwxWalletAddress == userInputAdd.text.toString())
                    notMyWalletAddress=false

            }

            // input validation
            val checkAddressToWork = fragment.requireView().findViewById<EditText>(R.id.txt_coin_address)
            // Each branch writes only its own error TextView and clears none, so a message from an
            // earlier click stays until overwritten.
            if(checkAddressToWork.text.toString().trim().isEmpty())
            {
                val tv_error_add = fragment.requireView().findViewById<TextView>(R.id.errorAddress)
                tv_error_add.text = "Required!"
            }
            else if(checkAddressToWork.text.toString().length < 20 || checkAddressToWork.text.toString().length > 50)
            {
                val tv_error_add = fragment.requireView().findViewById<TextView>(R.id.errorAddress)
                tv_error_add.text = "Address not valid!"
            }
            else if(txt_coin_amount.text.toString().trim().isEmpty())
            {
                val tv_error_amt = fragment.requireView().findViewById<TextView>(R.id.errorAmount)
                tv_error_amt.text = "Required!"
            }
            else if(userInputValue.text.toString().toDouble() <= 0 && selectedCoin != 2)
            {
                val tv_error_amt = fragment.requireView().findViewById<TextView>(R.id.errorAmount)
                tv_error_amt.text = "Amount cannot be 0!"
            }
            else if(userSelectedTransFee == "--Choose fee--")
            {
                val tv_error_fee = fragment.requireView().findViewById<TextView>(R.id.errorFee)
                tv_error_fee.text = "Required!"
            }
            else if(!notMyWalletAddress && selectedCoin != 2)
            {
                val tv_error_add = fragment.requireView().findViewById<TextView>(R.id.errorAddress)
                tv_error_add.text = "Address cannot be your own wallet!"
            }
            else
            {
                // Any error already set on the amount field blocks submission with a snackbar
                // instead of an inline message.
                if (txt_coin_amount.error != null) {
                    fragment.closeKeyboard()
                    val snackbar = Snackbar.make(fragment.requireView().findViewById<RelativeLayout>(R.id.withdraw),"There are still error in the input value! \nPlease check", Snackbar.LENGTH_SHORT)
                    val snackbarView = snackbar.view
                    // If the fragment has no context, the !! throws and the catch only logs it.
                    snackbarView.setBackgroundColor(ContextCompat.getColor(fragment.context!!,R.color.black_80_opacity))
                    snackbar.show()
                } else {
                    // For position 2 only negative amounts fail here: -1 skips the earlier zero
                    // check and is stopped in this chain.
                    if(selectedCoin == 0 && userInputValue.text.toString().toDouble() < 0.000001)
                    {
                        val tv_error_amt = fragment.requireView().findViewById<TextView>(R.id.errorAmount)
                        tv_error_amt.text = "Price too small to send. \nMinimum value is 0.000001"
                    }
                    else if(selectedCoin == 1 && userInputValue.text.toString().toDouble() < 0.00001)
                    {
                        val tv_error_amt = fragment.requireView().findViewById<TextView>(R.id.errorAmount)
                        tv_error_amt.text = "Price too small to send. \nMinimum value is 0.00000001"
                    }
                    else if (selectedCoin == 2 && userInputValue.text.toString().toDouble() < 0)
                    {
                        val tvErrorAmt = fragment.requireView().findViewById<TextView>(R.id.errorAmount)
                        tvErrorAmt.text = "Minimum value is 0"
                    }
                    else if (selectedCoin == 3 && userInputValue.text.toString().toDouble() < 0.000000000000000001)
                    {
                        val tvErrorAmt = fragment.requireView().findViewById<TextView>(R.id.errorAmount)
                        tvErrorAmt.text = "Price too small to sell. \nMinimum value for Lifex is 0.000000000000000001"

                    }
                    else if (selectedCoin == 4 && userInputValue.text.toString().toDouble() < 0.000000000000000001)
                    {
                        val tvErrorAmt = fragment.requireView().findViewById<TextView>(R.id.errorAmount)
                        tvErrorAmt.text = "Price too small to sell. \nMinimum value for Wowoo Exchange is 0.000000000000000001"
                    }
                    else
                    {
                        var ethWallet = ""
                        var btcWallet = ""
                        var lesWallet = ""
                        var btcWalletString = ""
                        var wwbWallet = ""
                        var wwxWallet = ""

                        // Each pass overwrites all six strings, so with several rows the last
                        // row's addresses are used; with no rows they stay empty.
                        for (data in userData)
                        {
                            ethWallet = data.ethWalletAddress
                            wwxWallet = data.wwxWalletAddress
                            btcWallet = data.btcWalletAddress
                            btcWalletString = data.btcWallet
                            lesWallet = data.lesWalletAddress
                            wwbWallet = data.wwbWalletAddress
                        }


                        // These positions are read again through view; the fee format and callback
                        // branch use them, while coinType below uses the spinnerCoin field.
                        val selectedCoinCondition = view.findViewById<Spinner>(R.id.spinnerCoin).selectedItemPosition
                        val selectedTransFeeCondition = view.findViewById<Spinner>(R.id.spinnerTransFee).selectedItemPosition
                        var coinType = ""
                        var transferFee = ""
                        var useHi = ""
                        var useMed = ""
                        var useLow = ""


                        // Positions 2 and 4 both map to ETH and so share its fee rows; any other
                        // position leaves coinType empty.
                        when(spinnerCoin.selectedItemPosition) {
                            0 -> coinType = "WWB"
                            1 -> coinType = "BTC"
                            2 -> coinType = "ETH"
                            3 -> coinType = "LES"
                            4 -> coinType = "ETH"
                        }

                        val storedTransFee = dbh.readDataTXFeeByCoin(coinType)


                        if (storedTransFee.isNotEmpty()) {

                            // A later row with the same note overwrites an earlier one; USENOO and
                            // unknown notes change nothing.
                            for (fee in storedTransFee) {
                                if(fee.note == "USEHI")
                                    useHi = fee.amou
                                else if(fee.note == "USEMED")
                                    useMed = fee.amou
                                else if(fee.note == "USELOW")
                                    useLow = fee.amou
                                else if(fee.note == "USENOO")
                                {}
                            }
                        }

                        // Positions 1 to 3 pick the high, medium and low amounts; position 0, or a
                        // note missing from the rows, leaves the fee empty.
                        when(selectedTransFeeCondition){
                            0 -> {}
                            1 -> {transferFee = useHi}
                            2 -> {transferFee = useMed}
                            3 -> {transferFee = useLow}
                        }

                        var selectedTransFee = ""
                        // A missing fee falls back to "0" so the parsing below always has a
                        // number.
                        if(transferFee=="")
                            transferFee="0"
                        when(selectedCoinCondition){
                            // Going through Double and then toPlainString avoids exponent
                            // notation: "0.00001" becomes Double text "1.0E-5", then "0.000010
                            // eth/gas".
                            0 -> {selectedTransFee = BigDecimal(transferFee.toDouble().toString()).toPlainString() + " eth/gas" }
                            // For BTC, transferFee itself is replaced by the fragment's df
                            // formatting, so the callback gets the formatted value, not the raw
                            // stored amount.
                            1 -> {transferFee= fragment.df.format(BigDecimal(transferFee)); selectedTransFee = transferFee + " btc/B" }
                            2 -> {selectedTransFee = BigDecimal(transferFee.toDouble().toString()).toPlainString() + " eth/gas" }
                            3 -> {selectedTransFee = BigDecimal(transferFee.toDouble().toString()).toPlainString() + " eth/gas" }
                            4 -> {selectedTransFee = BigDecimal(transferFee.toDouble().toString()).toPlainString() + " eth/gas" }
                        }


                        // Each branch passes the fee and the sender address through Ref to a
                        // coin-specific callback; the ERC-20 lookups also name the token code.
                        if (selectedCoinCondition == 0) fragment.ethFunction.getBalanceErc20(
                            wwbWallet,"WWB", SubmitClickHandler(this, ref(transferFee), ref(ethWallet), "")
                        )

                        else if (selectedCoinCondition == 1) {
                            fragment.closeKeyboard()
                            // Only the BTC lookup takes both the btcWallet field and the address,
                            // plus the fee display text.
                            fragment.btcFunction.getBalanceBTC(btcWalletString,btcWallet,fragment.context!!, BtcWithdrawBalanceCallback(this, ref(transferFee), ref(selectedTransFee), ref(btcWallet)))
                        }

                        else if (selectedCoinCondition == 2) fragment.ethFunction.getBalanceETH(ethWallet,fragment.context!!, WithdrawEthBalanceCallback(this, ref(transferFee), ref(ethWallet), ""))

                        else if (selectedCoinCondition == 3) fragment.ethFunction.getBalanceErc20(
                            lesWallet,"LFX", LesBalanceCallback(this, ref(transferFee), ref(lesWallet), "")
                        )
                        else if (selectedCoinCondition == 4) fragment.ethFunction.getBalanceErc20(
                            wwxWallet,"WWX", WithdrawBalanceListener(this, ref(transferFee), ref(wwxWallet), "")
                        )
                    }
                }
            }
            // Runs after the whole if chain, so it is logged even when a check stopped the
            // withdrawal.
            fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Successfully btnSubmit clickOnListener operation")
        } catch (e: Exception) {
            // Any exception in the handler, such as a parse failure or a missing context, ends
            // here and is only logged, with no message to the user.
            fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + fragment.javaClass.simpleName + " " + e.message)
        }
    }

    // The balance callbacks read the fee and the sender address through Ref holders.
    private fun ref(value: String) = Ref.ObjectRef<String>().also { it.element = value }
}
