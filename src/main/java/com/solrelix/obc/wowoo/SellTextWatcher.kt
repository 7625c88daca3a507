/*
 * Watches the sell amount field and validates it. onTextChanged clears the displayed values at
 * once. For an empty amount or a sell coin of "Asset", it also hides the price card and disables
 * the buying price field. afterTextChanged sets the two shared flags and queues a check on the
 * watcher's own Timer, 2 seconds later, that rereads spinners and text, rejects values with more
 * than 8 decimals, zero or below the minimum, and starts sell.TaskToGetCryptoValue for two
 * different real coins; messages reach the screen through one-shot Timers posting to the UI
 * thread.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * isSellTextFilled and isBuySpinnerSelected are references shared with the caller; this watcher
 * only ever sets them to true.
 */
class SellTextWatcher(private val fragment: sell, private val sSell: Spinner, val sReceive: Spinner, private val lytSellPrc: CardView, val buyingPriceValue: EditText, private val isSellTextFilled: Ref.BooleanRef, private val isBuySpinnerSelected: Ref.BooleanRef, private val view: View,
val sellError: TextView, val feeError: TextView, private val outmax: TextView, private val outmin: TextView, private val cappedValue: TextView, private val btnSell: Button, private val layoutMinMaxValue: LinearLayout) : TextWatcher {
    // The delayed error tasks reach the screen through owner.
    val owner get() = fragment


    /**
     * Nothing needs to happen before the change; the method exists to satisfy TextWatcher.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        // Both spinners must have a selection whose position lies inside coinList.
        val cointxtSell = fragment.coinList[sSell.selectedItemPosition]
        val coinReceive = fragment.coinList[sReceive.selectedItemPosition]
        // The length is taken after trimming, so an amount of only spaces counts as empty.
        val txt = s.toString().trim().length

        // Example: "  " with Bitcoin selected gives length 0, so the else branch clears the
        // values, hides the price card and disables the buying price field.
        if (txt != 0 && cointxtSell != "Asset") {
            // Selling and receiving the same coin clears the four values but leaves the price card
            // and buying price field as they are.
            if (s.toString().trim().isNotEmpty() && cointxtSell == coinReceive) {
                fragment.setTextItemValue("", "", "", "")
            } else {
                if (coinReceive == "Asset") {
                }
            }
        } else {
            fragment.setTextItemValue("", "", "", "")
            lytSellPrc.visibility = View.GONE
            buyingPriceValue.isEnabled = false
        }
    }

    // Schedules validation of the sell value 2 seconds after each edit
    val timer = Timer()

    /**
     * Runs after every edit. It sets the flags and queues a check; the actual validation happens
     * later on the timer thread.
     */
    override fun afterTextChanged(s: Editable) {
        try {
            // The flags are set before scheduling and regardless of content, so even clearing the
            // field marks the text as filled.
            isSellTextFilled.element = true
            isBuySpinnerSelected.element = true
            // One Timer thread runs the queued checks one after another, and earlier checks are
            // not cancelled. Typing "0.5" quickly queues three checks; each reads the field when
            // it runs, so all three see "0.5".
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Views and selections are looked up again at run time, so the check uses what
                    // is selected 2 seconds after the edit, not at the moment of the edit.
                    val spinnerCoinSell: Spinner = view.findViewById(R.id.spinnerCoinSell)
                    val spinnerCoinReceive: Spinner = view.findViewById(R.id.spinnerCoinReceive)
                    val txtValueSell: EditText = view.findViewById(com.solrelix.obc.WOWOO.R.id.txtValueSell)
                    val coinSell = fragment.coinList[spinnerCoinSell.selectedItemPosition]
                    val coinReceive = fragment.coinList[spinnerCoinReceive.selectedItemPosition]

                    try {
                        val sellValue = txtValueSell.text.toString()

                        if (sellValue != "") {
                            // Number of digits after the decimal point, if any
                            val decimal = sellValue.split(".").getOrElse(1) { "" }.length
                            if (decimal > 8) {
                                // Both coin cases post the same limit message.
                                if (coinSell == "Wowbit") {
                                    // A delay of 0 runs the task at once on a fresh timer thread.
                                    // That thread only hands the view update to the UI thread,
                                    // where views must be changed.
                                    Timer().schedule(object : TimerTask() {
                                        @SuppressLint("SetTextI18n")
                                        override fun run() {
                                            // Nothing is shown if the fragment has been detached
                                            // before the delayed task runs.
                                            fragment.activity?.runOnUiThread {
                                                sellError.visibility =
                                                    View.VISIBLE
                                                sellError.text =
                                                    "Price limit to 8 decimal point"
                                            }
                                        }
                                    }, 0)
                                } else {
                                    Timer().schedule(object : TimerTask() {
                                        @SuppressLint("SetTextI18n")
                                        override fun run() {
                                            fragment.activity?.runOnUiThread {
                                                sellError.visibility =
                                                    View.VISIBLE
                                                sellError.text =
                                                    "Price limit to 8 decimal point"
                                            }
                                        }
                                    }, 0)
                                }
                            } else if (txtValueSell.text.toString().toDouble() == 0.0) {
                                /*Reason 2 - zeroPrice*/Timer().schedule(object : TimerTask() {
                                    @SuppressLint("SetTextI18n")
                                    override fun run() {
                                        // Reached for a value with at most 8 decimals that is
                                        // exactly zero, such as "0" or "0.00000000".
                                        fragment.activity?.runOnUiThread {
                                            sellError.visibility =
                                                View.VISIBLE
                                            sellError.text = "Price cannot be 0"
                                        }
                                    }
                                }, 0)
                            } else if (coinSell != coinReceive && coinReceive != "Asset" && coinSell != "Asset" && s.length > 0) {
                                // Reached for a nonzero value within 8 decimals when the two coins
                                // differ and neither is "Asset".
                                var sellVal = txtValueSell.text.toString()
                                var wowBitExclusionReason = ""

                                // Every supported coin needs at least 0.00000001
                                var price = false
                                // The value has at most 8 decimals and is not zero, so its size is
                                // at least 0.00000001. Price is therefore false only for a
                                // negative amount or a coin outside the four names.
                                when (coinSell) {
                                    "Liberty" -> {
                                        price = (sellVal).toDouble() >= 0.00000001
                                    }
                                    "Bitcoin" -> {
                                        price = (sellVal).toDouble() >= 0.00000001
                                    }
                                    "Ethereum" -> {
                                        price = (sellVal).toDouble() >= 0.00000001
                                    }
                                    "Wowbit" -> {
                                        price = (sellVal).toDouble() >= 0.00000001
                                        // Only Wowbit gets a reason text; for the other coins it
                                        // stays empty.
                                        wowBitExclusionReason = "Price limit to 8 decimal point"
                                    }
                                    else -> {
                                        price = false
                                    }
                                }

                                // A passing value clears the sell error.
                                if (price) {
                                    Timer().schedule(object :
                                        TimerTask() {
                                        override fun run() {
                                            fragment.activity?.runOnUiThread {
                                                sellError.text = ""
                                            }
                                        }
                                    }, 0)
                                } else {
                                    // Both branches write the same reason, so for a coin other
                                    // than Wowbit the error text is cleared. For example, Bitcoin
                                    // at "-1" shows nothing.
                                    Timer().schedule(object : TimerTask() {
                                        override fun run() {
                                            fragment.activity?.runOnUiThread {
                                                when (coinSell) {
                                                    "Wowbit" -> {
                                                        sellError.text =
                                                            wowBitExclusionReason
                                                    }
                                                    else -> {
                                                        sellError.text =
                                                            wowBitExclusionReason
                                                    }
                                                }
                                            }
                                        }
                                    }, 0)
                                }
                                // The four displayed values are cleared before the fetch.
                                fragment.setTextItemValue("", "", "", "")

                                // Starts the fetch with the chosen coins and the views it fills.
                                // fragment.context!! throws if the fragment has no context by
                                // then, and the catch below logs that.
                                sell.TaskToGetCryptoValue(
                                    coinSell,
                                    coinReceive,
                                    txtValueSell,
                                    outmax,
                                    outmin,
                                    cappedValue,
                                    btnSell,
                                    sellError,
                                    sReceive,
                                    lytSellPrc,
                                    buyingPriceValue,
                                    fragment.context!!,
                                    layoutMinMaxValue
                                ).execute()
                            } else {
                                // Reached when the coins are equal, either coin is "Asset", or s
                                // is empty. Example: Bitcoin to Bitcoin at "2" passes the minimum,
                                // so the "Total amount" message is shown.
                                if (coinSell != "" && txtValueSell.text.toString() != "") {
                                    var sellVal = txtValueSell.text.toString()
                                    var wowBitExclusionReason = ""
                                    var price = false
                                    when (coinSell) {
                                        "Liberty" -> {
                                            price = (sellVal).toDouble() >= 0.00000001
                                        }
                                        "Bitcoin" -> {
                                            price = (sellVal).toDouble() >= 0.00000001
                                        }
                                        "Ethereum" -> {
                                            price = (sellVal).toDouble() >= 0.00000001
                                        }
                                        "Wowbit" -> {
                                            price = (sellVal).toDouble() >= 0.00000001
                                            wowBitExclusionReason = "Price limit to 8 decimal point"
                                        }
                                        else -> {
                                            price = false
                                        }
                                    }

                                    if (price) {
                                        Timer().schedule(object : TimerTask() {
                                            override fun run() {
                                                fragment.activity?.runOnUiThread {
                                                    sellError.visibility = View.VISIBLE
                                                    sellError.text = "Total amount must larger than 0"
                                                }
                                            }
                                        }, 0)
                                    } else {
                                        // This branch writes to feeError, not sellError, and only
                                        // Wowbit has a reason text.
                                        Timer().schedule(object : TimerTask() {
                                            @SuppressLint("SetTextI18n")
                                            override fun run() {
                                                fragment.activity?.runOnUiThread {
                                                    when (coinSell) {
                                                        "Wowbit" -> {
                                                            feeError.text =
                                                                wowBitExclusionReason
                                                        }
                                                        else -> {
                                                            feeError.text =
                                                                wowBitExclusionReason
                                                        }
                                                    }
                                                }
                                            }
                                        }, 0)
                                    }
                                } else {
                                    // With no sell coin name, only the displayed values are
                                    // cleared.
                                    fragment.setTextItemValue("", "", "", "")
                                }
                            }
                        } else {
                            // An empty field clears the sell display and logs success without
                            // showing any message.
                            fragment.setTextSell("")
                            fragment.commonLib.appendLog(
                                fragment.sdf.format(Date())
                                    .toString() + " - Successfully convert sell price to double operation"
                            )
                        }
                    } catch (e: Exception) {
                        // Catches parse failures and a missing context from the check above.
                        // javaClass here is the anonymous TimerTask's class, and the line number
                        // is this catch's own.
                        fragment.commonLib.appendLog(
                            fragment.sdf.format(Date())
                                .toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message
                        )
                    }
                }
            },2000)
            // Logged right after queuing, before the check has run, so it records only that
            // scheduling succeeded.
            fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Successfully txtValueSell afterTextChanged operation")
        }catch(e: Exception){
            fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName+" "+e.message)
        }
    }
}
