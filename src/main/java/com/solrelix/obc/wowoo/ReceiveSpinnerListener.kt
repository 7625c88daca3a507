/*
 * Reacts to a choice in the receive-coin spinner by checking the coin pair, setting the digit
 * filter on the price field and deciding whether to start a value lookup. The coin names come from
 * fragment.coinList, indexed by the current positions of the sell and receive spinners, and a pair
 * is usable only when the names differ and the receive side is not "Asset". When a price is typed,
 * sell.TaskToGetCryptoValue starts only if all three shared Ref.BooleanRef flags are true, and the
 * listener then clears them. Error and reset work goes to timer tasks scheduled with zero delay,
 * and any exception is caught and written to the fragment's log.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import java.util.Date
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * The Ref flags are mutable boxes, so writes made here are seen by any other code that holds the
 * same boxes.
 */
class ReceiveSpinnerListener(var fragment: sell,
                             private var sellSpinnerError: TextView,
                             private var wantSpinnerError: TextView,
                             private var buyingPriceValue: EditText,
                             private var sSell: Spinner,
                             private var sReceive: Spinner,
                             private var isBuySpinnerSelected: Ref.BooleanRef,
                             private var sellingQuantity: EditText,
                             private var isSellSpinnerSelected: Ref.BooleanRef,
                             private var isSellTextFilled: Ref.BooleanRef,
                             private var outmax: TextView,
                             private var outmin: TextView,
                             private var cappedValue: TextView,
                             private var btn_Sell: Button,
                             private var sellError: TextView,
                             private var lytSellPrc: CardView,
                             private var layoutMinMaxValue: LinearLayout,
                             var receiveError: TextView) : AdapterView.OnItemSelectedListener {

    /**
     * Example: sell "Bitcoin", receive "Ethereum", quantity filled. The price is cleared, so it is
     * blank, the filter is set with 5 decimals and a lookup starts without the flags being
     * checked.
     */
    @SuppressLint("SetTextI18n")
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
        try {
            if (i == 0) {
                fragment.hideReceiveLayout()
            } else if (i >= 0) {
                sellSpinnerError.text = ""
                wantSpinnerError.text = ""
                // The old price is cleared before the new digit filter is set, so a value typed
                // for the previous coin is not kept.
                buyingPriceValue.text.clear()
                // Both names are read from the spinners' current positions, not from i, so the
                // sell spinner's present choice is paired with this one.
                val selectedCoinSell = fragment.coinList[sSell.selectedItemPosition] as String
                val selectedCoinReceive =
                    fragment.coinList[sReceive.selectedItemPosition] as String
                // Equal names, or "Asset" on the receive side, go to the else branch below.
                if (selectedCoinSell != selectedCoinReceive && selectedCoinReceive != "Asset") {
                    // This is one of the three flags that must all be true before a lookup runs on
                    // a typed price.
                    isBuySpinnerSelected.element = true
                    // Wowbit gets maxAfterPoint 6 and every other coin gets 5, while
                    // maxBeforePoint is 18 for both.
                    if (selectedCoinReceive == "Wowbit") {
                        val maxBeforePoint =
                            18   // MAX POINTS BEFORE POINT IF THE VALUE IS 123.123
                        val maxAfterPoint =
                            6   // MAX DECIMAL POINTS AFTER THE POINT, IF THE VALUE IS 12.123
                        // Assigning filters replaces whatever array was set before, including one
                        // set for a previous coin.
                        buyingPriceValue.filters = arrayOf(
                            DecimalDigitsInputFilter(
                                maxBeforePoint,
                                maxAfterPoint
                            )
                        )
                    } else {
                        val maxBeforePoint =
                            18   // MAX POINTS BEFORE POINT IF THE VALUE IS 123.123
                        val maxAfterPoint =
                            5   // MAX DECIMAL POINTS AFTER THE POINT, IF THE VALUE IS 12.123
                        buyingPriceValue.filters = arrayOf(
                            DecimalDigitsInputFilter(
                                maxBeforePoint,
                                maxAfterPoint
                            )
                        )
                    }
                    // With no sell quantity, or "Asset" as the sell coin, the displayed values are
                    // only blanked and no lookup starts.
                    if (sellingQuantity.text.toString() != "" && selectedCoinSell != "Asset") {
                        sellSpinnerError.text = ""
                        wantSpinnerError.text = ""
                        val strReceiveValue = buyingPriceValue.text.toString()
                        // Held in a box that is passed to ReceiveSpinnerErrorTask, so that task
                        // gets whatever reason this check stores.
                        val wowbitExclusionReason = Ref.ObjectRef<String>()
                        wowbitExclusionReason.element = ""
                        var isUserDefinedInputAllowed: Boolean
                        // A typed price is checked against a minimum of 0.00000001 for each listed
                        // coin. A blank price skips the check.
                        if (strReceiveValue != "") {
                            //CHECK THE EXCLUSION PRICE BASED ON THE WANT
                            when (selectedCoinReceive) {
                                "Wowbit" -> {
                                    // Only Wowbit records a reason text. Example: "0.000000001"
                                    // parses to 1e-9, which is below the minimum, so it is
                                    // refused.
                                    if (strReceiveValue.toDouble() >= 0.00000001) {
                                        isUserDefinedInputAllowed = true
                                    } else {
                                        wowbitExclusionReason.element = "Price limit to 8 decimal point."
                                        isUserDefinedInputAllowed = false
                                    }
                                }
                                "Bitcoin" -> {
                                    isUserDefinedInputAllowed =
                                        strReceiveValue.toDouble() >= 0.00000001
                                }
                                "Ethereum" -> {
                                    isUserDefinedInputAllowed =
                                        strReceiveValue.toDouble() >= 0.00000001
                                }
                                "Liberty" -> {
                                    isUserDefinedInputAllowed =
                                        strReceiveValue.toDouble() >= 0.00000001
                                }
                                else -> {
                                    // Any coin name not listed above is refused, and no reason
                                    // text is stored.
                                    isUserDefinedInputAllowed = false
                                }
                            }
                            val sellTxt =
                                selectedCoinSell              //TO GET SELL SPINNER VALUE AFTER RE SELECT BUY SPINNER
                            // Allowed and refused prices run the same flag-gated lookup. They
                            // differ only in whether receiveError is cleared and which timer task
                            // is scheduled.
                            if (isUserDefinedInputAllowed) {
                                //ALREADY SPINNERS ARE SELECTED
                                if (isBuySpinnerSelected.element && isSellSpinnerSelected.element && isSellTextFilled.element) {
                                    // The four displayed values are blanked before the lookup
                                    // starts.
                                    fragment.setTextItemValue(
                                        "",
                                        "",
                                        "",
                                        ""
                                    )
                                    // context!! throws if the fragment has no context. The catch
                                    // below logs it, and the lookup does not start.
                                    sell.TaskToGetCryptoValue(
                                        sellTxt,
                                        selectedCoinReceive,
                                        sellingQuantity,
                                        outmax,
                                        outmin,
                                        cappedValue,
                                        btn_Sell,
                                        sellError,
                                        sReceive,
                                        lytSellPrc,
                                        buyingPriceValue,
                                        fragment.context!!,
                                        layoutMinMaxValue
                                    ).execute()
                                    //RESET THE SELECTION FLAGS
                                    isBuySpinnerSelected.element = false
                                    // With all three flags cleared, the next lookup on a typed
                                    // price waits until each flag is set true again.
                                    isSellSpinnerSelected.element = false
                                    isSellTextFilled.element = false
                                }
                                // receiveError is cleared on this thread, and the reset task then
                                // runs on a new Timer's own thread.
                                receiveError.text = ""
                                //RESET RECEIVE SPINNER
                                Timer().schedule(ReceiveSpinnerResetTask(this), 0)
                            } else {
                                //SHOW ERROR AND RESET RECEIVE SPINNER
                                Timer().schedule(
                                    ReceiveSpinnerErrorTask(
                                        this,
                                        wowbitExclusionReason,
                                        selectedCoinReceive
                                    ), 0
                                )
                                // The error task is already scheduled, and the lookup still runs
                                // here when all three flags allow it.
                                if (isBuySpinnerSelected.element && isSellSpinnerSelected.element && isSellTextFilled.element) {
                                    fragment.setTextItemValue(
                                        "",
                                        "",
                                        "",
                                        ""
                                    )
                                    sell.TaskToGetCryptoValue(
                                        sellTxt,
                                        selectedCoinReceive,
                                        sellingQuantity,
                                        outmax,
                                        outmin,
                                        cappedValue,
                                        btn_Sell,
                                        sellError,
                                        sReceive,
                                        lytSellPrc,
                                        buyingPriceValue,
                                        fragment.context!!,
                                        layoutMinMaxValue
                                    ).execute()
                                    //RESET THE SELECTION FLAGS
                                    isBuySpinnerSelected.element = false
                                    isSellSpinnerSelected.element = false
                                    isSellTextFilled.element = false
                                }
                            }
                        } else {
                            //BUY VALUE BLANK
                            fragment.setTextItemValue(
                                "",
                                "",
                                "",
                                ""
                            )
                                // A blank price starts the lookup without checking or clearing the
                                // three flags.
                                sell.TaskToGetCryptoValue(
                                    selectedCoinSell,
                                    selectedCoinReceive,
                                    sellingQuantity,
                                    outmax,
                                    outmin,
                                    cappedValue,
                                    btn_Sell,
                                    sellError,
                                    sReceive,
                                    lytSellPrc,
                                    buyingPriceValue,
                                    fragment.context!!,
                                    layoutMinMaxValue
                                ).execute()
                        }
                    } else {
                            fragment.setTextItemValue(
                                "",
                                "",
                                "",
                                ""
                            )
                    }
                } else {
                    // Reached when the names match or the receive coin is "Asset". Both cases
                    // clear the errors and the displayed values.
                    sellSpinnerError.text = ""
                    wantSpinnerError.text = ""
                    //Cannot proceed further. Reset all the items
                    fragment.setTextItemValue(
                        "",
                        "",
                        "",
                        ""
                    )
                        // Only a matching pair shows a message. "Asset" leaves both labels empty.
                        if (selectedCoinReceive == selectedCoinSell) {
                            sellSpinnerError.text = "Coin cannot be same"
                            wantSpinnerError.text = "Coin cannot be same"
                        }
                }
            }
            // Logged after every path that does not throw, including position 0.
            fragment.commonLib.appendLog(fragment.sdf.format(Date()).toString() + " - " + "Successfully spinnerCoinReceive onItemSelectedListener operation")
        } catch (ex: Exception) {
            // The line number comes from a new Exception created in this catch block, so it points
            // here. ex.message describes the failure.
            fragment.commonLib.appendLog(
                fragment.sdf.format(Date())
                    .toString() + " - " + "Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + ex.message
            )
        }
    }

    /**
     * A cleared selection changes nothing.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>) {
    }

}
