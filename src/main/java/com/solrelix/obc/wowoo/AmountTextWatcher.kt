/*
 * Checks the withdraw amount a short while after each edit and writes a verdict into the
 * errorAmount TextView. Each afterTextChanged call schedules a check on a fresh Timer 2000 ms
 * later. That check reads the selected coin from spinnerCoin, looks its name up in
 * fragment.coinList and compares the typed amount with a per-coin minimum. Timer tasks run off the
 * main thread, so every change to errorAmount is posted through the fragment's activity with
 * runOnUiThread. Progress and exceptions go to fragment.commonLib.appendLog, stamped with
 * fragment.sdf.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Spinner
import android.widget.TextView

import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * rootView must contain spinnerCoin and txt_coin_amount, and errorAmount is the label that
 * receives every verdict.
 */
class AmountTextWatcher(private val fragment: withdraw, private val rootView: View, private val errorAmount: TextView):TextWatcher{

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Only the final text matters, so beforeTextChanged and onTextChanged do nothing. The try here
     * covers only the scheduling step; the delayed check runs later on the timer thread, outside
     * it.
     */
    override fun afterTextChanged(s: Editable) {
        try{
            // Every edit starts its own Timer, so typing several characters quickly schedules
            // several checks. Each check reads the field's text as it is when it fires, 2000 ms
            // after its own edit.
            Timer().schedule( //use to delay user inputting
                object : TimerTask() {
                    @SuppressLint("SetTextI18n")
                    override fun run() {
                        val spinnerCrypto = rootView.findViewById<Spinner>(R.id.spinnerCoin)
                        // The spinner position indexes coinList directly, so the list order must
                        // match the spinner's entries.
                        val withdrawCrypto = fragment.coinList[spinnerCrypto.selectedItemPosition]
                        val withdraw_value =
                            rootView.findViewById<TextView>(R.id.txt_coin_amount).text.toString()

                        // substring(0) is the whole string, so this branch takes an empty field or
                        // one holding only ".". An empty field leaves the label untouched, while
                        // "." shows an invalid-amount message.
                        if(withdraw_value == "" || withdraw_value.substring(0) == "."){
                            var temp = false
                            if(withdraw_value.isNotEmpty()){
                                temp = true
                            }

                            if(temp){
                                if(withdraw_value.substring(0) == "."){
                                    fragment.activity?.runOnUiThread {
                                        errorAmount.text = "Invalid amount to withdraw!"
                                    }
                                }
                            }
                        }else{ // not empty
                            // Per-coin minimums are compared as doubles: Lifex and Wowoo Exchange
                            // need at least 1e-18, Bitcoin 1e-05, Wowbit 1e-06, and Ethereum any
                            // non-negative value. Any other coin name always fails. For example,
                            // Bitcoin with "0.000005" gives 5e-06, which is below 1e-05, so the
                            // value is rejected.
                            var wowbitExclusionReason = ""
                            var withdrawValueIsOK = true

                            if(withdrawCrypto == "Lifex"){
                                if(!(withdraw_value.toDouble() >= 1e-18)){
                                    withdrawValueIsOK = false
                                }
                            }else if(withdrawCrypto == "Bitcoin"){
                                if(!(withdraw_value.toDouble() >= 1e-05)){
                                    withdrawValueIsOK = false
                                }
                            }else if(withdrawCrypto == "Ethereum"){
                                if(!(withdraw_value.toDouble() >= 0.0)){
                                    withdrawValueIsOK = false
                                }
                            }else if(withdrawCrypto == "Wowoo Exchange"){
                                if(!(withdraw_value.toDouble() >= 1e-18)){
                                    withdrawValueIsOK = false
                                }
                            }else if(withdrawCrypto == "Wowbit"){
                                // Only Wowbit records a reason, and that reason takes precedence
                                // over the per-coin messages below. For example, "0.0000005" is
                                // 5e-07, which is below 1e-06.
                                if(!(withdraw_value.toDouble() >= 1e-06)){
                                    withdrawValueIsOK = false
                                    wowbitExclusionReason = "Price limit to 6 decimal point."
                                }
                            }else{
                                withdrawValueIsOK = false
                            }

                            // A passing value clears any earlier message. The clearing runs in a
                            // zero-delay task on another Timer, which then posts it to the UI
                            // thread.
                            if (withdrawValueIsOK){
                                try {
                                    Timer().schedule(
                                        object : TimerTask() {
                                            override fun run() {
                                                try {
                                                    fragment.activity!!.runOnUiThread {
                                                        errorAmount.text = null
                                                    }
                                                    fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Successfully timer operation")
                                                } catch (e: Exception) {
                                                    // Exception().stackTrace[0].lineNumber records the
                                                    // line where this new Exception is built, not the
                                                    // line where e was thrown.
                                                    fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
                                                    return
                                                }
                                            }
                                        }, 0
                                    )

                                    fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Successfully timer operation")
                                } catch (e: Exception) {
                                    fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
                                    return
                                }
                            }else{
                                // A failing value gets its message through a zero-delay task that
                                // posts to the UI thread. The lambda captures this check's own
                                // wowbitExclusionReason, so resetting it after display affects no
                                // other check.
                                Timer().schedule(
                                    object : TimerTask() {
                                        @SuppressLint("SetTextI18n")
                                        override fun run() {
                                            fragment.activity?.runOnUiThread {
                                                if(wowbitExclusionReason != ""){
                                                    errorAmount.text = wowbitExclusionReason
                                                    wowbitExclusionReason = ""
                                                }else{
                                                    // The message is chosen by coin name, and a coin not
                                                    // listed falls to the generic text.
                                                    when (withdrawCrypto) {
                                                        "Bitcoin" -> {
                                                            errorAmount.text =
                                                                "Price too small to send. \nMinimum value is 0.00001"
                                                        }

                                                        "Ethereum" -> {
                                                            errorAmount.text =
                                                                "Minimum value is 0 "
                                                        }

                                                        "Lifex" -> {
                                                            errorAmount.text =
                                                                "Price too small to send. \nMinimum value is 0.000000000000000001"
                                                        }

                                                        "Wowbit" -> {
                                                            errorAmount.text = wowbitExclusionReason
                                                        }

                                                        "Wowoo Exchange" -> {
                                                            errorAmount.text =
                                                                "Minimum value is 0.000000000000000001 "
                                                        }

                                                        else -> {
                                                            errorAmount.text =
                                                                "Price too small to sell."
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }, 0
                                )
                            }
                        }
                    }
                }, 2000
            )
            // This is logged right after scheduling, so it confirms only that the check was
            // queued, not its outcome.
            fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Successfully txt_coin_amount afterTextChanged operation")
        } catch (e: Exception) {
            fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + e.message)
            return
        }
    }
}
