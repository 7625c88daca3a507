/*
 * Reloads the fee choices for the coin picked on the sell spinner, then checks the sell and
 * receive pair and the typed quantity. The selected position picks a coin key. That key's TXFee
 * rows from dbh2 fill the fast, med and low amounts and their tfast, tmed and tlow minimums. Those
 * values become the transFee and transPeriod lists behind a new feeSpinnerAdapter on sTransFees.
 * State lives in Kotlin Ref holders received by the constructor, so whoever else holds them sees
 * every change. Next, the coin names from sellScreen.coinList decide whether input is disabled,
 * reported as a same-coin error, or validated and priced. Follow-up work goes to
 * CoinSelectionTask1 to 4 on Timer threads.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.text.InputFilter
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import java.math.BigDecimal
import java.util.Date
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * Keeps the views and Ref holders passed in; nothing is copied, so each write to an element
 * replaces the value every other holder sees. transFee and transPeriod must hold non-null lists
 * before the first selection, because the method casts them at once. fast, med and low must hold
 * non-null strings for positions 1, 3 and 4, since their !! checks run outside any try.
 */
class SellSpinnerListener(
    val sellScreen: sell,
    private val transFee: Ref.ObjectRef<MutableList<String?>>,
    private val transPeriod: Ref.ObjectRef<MutableList<String>>,
    private val sTransFees: Spinner,
    private val buyingPriceValue: EditText,
    private val sSell: Spinner,
    private val sellingQuantity: EditText,
    private val dbh2: DataBaseHandler,
    private val fast: Ref.ObjectRef<String>,
    private val tfast: Ref.ObjectRef<String>,
    private val med: Ref.ObjectRef<String>,
    private val tmed: Ref.ObjectRef<String>,
    private val low: Ref.ObjectRef<String>,
    private val tlow: Ref.ObjectRef<String>,
    private val isSellSpinnerSelected: Ref.BooleanRef,
    val sReceive: Spinner,
    private val sellSpinnerError: TextView,
    private val wantSpinnerError: TextView,
    val sellError: TextView,
    val feeError: TextView,
    private val outmax: TextView,
    private val outmin: TextView,
    private val cappedValue: TextView,
    private val btnSell: Button,
    private val lytSellPrc: CardView,
    private val layoutMinMaxValue: LinearLayout
) : AdapterView.OnItemSelectedListener {

    /**
     * Handles every selection of the sell spinner. It resets the fee spinner and buying price,
     * rebuilds the fee lists for positions 1 to 4, and then validates the coin pair. The coin is
     * read from sSell.selectedItemPosition; the passed position i is only tested for being
     * non-negative.
     */
    @SuppressLint("SetTextI18n")
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
        // Rebinds the fee spinner to the lists the holders carry right now, which drops the old
        // fee choice. For any position outside 1 to 4, this is the only adapter set.
        val adapter3 = feeSpinnerAdapter(
            sellScreen.context!!, transFee.element as List<String?>,
            transPeriod.element as MutableList<String>
        )
        sTransFees.adapter =
            adapter3
        // Clears the buying price so that no value from the previous coin remains.
        buyingPriceValue.text.clear()
        // Positions 1 to 4 each load the fee rows for one coin key and build four-entry fee lists.
        // Any other position only hides the receive layout and leaves the fee holders as they
        // were.
        when (sSell.selectedItemPosition) {
            1 -> {
                sellScreen.hideReceiveLayout()
                // Each coin sets its own DecimalDigitsInputFilter; assigning a new array replaces
                // all earlier filters on the quantity field.
                sellingQuantity.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(8, 6))
                try {
                    // Rows are matched by note, and a row with any other note is ignored. If two
                    // rows share a note, the later row wins. With no matching row, fast, med and
                    // low keep the strings left by an earlier selection.
                    val purchaseTXFeeRequirements: MutableList<TXFee> =
                        dbh2.readDataTXFeeByCoin("LES")
                    if (purchaseTXFeeRequirements.size > 0) {
                        for (purchaseTXFeeRequirements1 in purchaseTXFeeRequirements) {
                            if (purchaseTXFeeRequirements1.note == "USEHI") {
                                fast.element = BigDecimal(
                                    purchaseTXFeeRequirements1.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                // Stores the minimum from the same row as fast, so each fee and
                                // its minimum come from one record.
                                tfast.element =
                                    purchaseTXFeeRequirements1.min
                            } else if (purchaseTXFeeRequirements1.note == "USEMED") {
                                med.element = BigDecimal(
                                    purchaseTXFeeRequirements1.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                tmed.element =
                                    purchaseTXFeeRequirements1.min
                            } else if (purchaseTXFeeRequirements1.note == "USELOW") {
                                low.element = BigDecimal(
                                    purchaseTXFeeRequirements1.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                tlow.element =
                                    purchaseTXFeeRequirements1.min
                            }
                        }
                    }
                    // Adds a timestamped log line, formatted with sdf, even when the coin has no
                    // rows at all.
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date()).toString() +
                                " - Successfully read txDataFee table"
                    )
                } catch (e2: Exception) {
                    // A failed read or an unparsable amount is only logged. Values set from rows
                    // before the failure stay, and the code below goes on with them.
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date()).toString() +
                                " - 160 : sell.kt " + e2.message
                    )
                }
                // Strings of 12 or more characters are cut to their first 12, with no rounding:
                // 0.000000012345678 becomes 0.0000000123. A string of exactly 12 characters is
                // unchanged.
                if (fast.element!!.length > 11) {
                    fast.element = fast.element!!.substring(0, 12)
                }
                if (med.element!!.length > 11) {
                    med.element = med.element!!.substring(0, 12)
                }
                if (low.element!!.length > 11) {
                    low.element = low.element!!.substring(0, 12)
                }
                // Entry 0 is a prompt, and entries 1 to 3 are the fast, medium and low fees with a
                // unit suffix. Indexes 1 to 3 line up with the labels in transPeriod.
                transFee.element = mutableListOf<String?>(
                    "--Choose fee--",
                    fast.element + " eth/gas",
                    med.element + " eth/gas",
                    low.element + " eth/gas"
                )
                // Index 0 is empty so that it pairs with the prompt entry in transFee.
                transPeriod.element =
                    mutableListOf<String>("", "High Priority", "General", "Economic")
                // Builds a new adapter over the fresh lists, replacing the one set at the top of
                // the method.
                val spinnerFeeAdapter = feeSpinnerAdapter(
                    sellScreen.context!!, transFee.element as List<String?>,
                    transPeriod.element as MutableList<String>
                )
                spinnerFeeAdapter.notifyDataSetChanged()
                sTransFees.adapter =
                    spinnerFeeAdapter
                // Sets the shared flag once a coin's fee list is loaded; this method only ever
                // sets it to true.
                isSellSpinnerSelected.element = true
            }

            // Follows the same steps as position 1, but with the BTC key, its own filter, no
            // 12-character cut and a btc/B unit.
            2 -> {
                sellScreen.hideReceiveLayout()
                sellingQuantity.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(8, 5))
                try {
                    val readDataTXFeeByCoin = dbh2.readDataTXFeeByCoin("BTC")
                    if (readDataTXFeeByCoin.size > 0) {
                        for (gFee1 in readDataTXFeeByCoin) {
                            if (gFee1.note == "USEHI") {
                                // The raw amount is stored first and then replaced by its
                                // df-formatted BigDecimal form. If BigDecimal throws, the raw
                                // string stays in fast for the rest of the method.
                                fast.element = gFee1.amou
                                fast.element = sellScreen.df.format(
                                    BigDecimal(
                                        fast.element!!
                                    )
                                )
                                tfast.element = gFee1.min
                            } else if (gFee1.note == "USEMED") {
                                med.element = gFee1.amou
                                med.element = sellScreen.df.format(
                                    BigDecimal(
                                        med.element!!
                                    )
                                )
                                tmed.element = gFee1.min
                            } else {
                                if (gFee1.note == "USELOW") {
                                    low.element = gFee1.amou
                                    low.element = sellScreen.df.format(
                                        BigDecimal(
                                            low.element!!
                                        )
                                    )
                                    tlow.element = gFee1.min
                                }
                            }
                        }
                    }
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date()).toString() +
                                " - Successfully read txDataFee table"
                    )
                } catch (e3: Exception) {
                    // The logged line number comes from an Exception created inside this call. It
                    // therefore points at this log statement, not at the line that failed.
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date()).toString() +
                                " - Line " + Exception().stackTrace[0].lineNumber +
                                " : " + javaClass.simpleName + " " + e3.message
                    )
                }
                // Builds the same four-entry layout as position 1, with the btc/B suffix on the
                // df-formatted values.
                transFee.element = mutableListOf<String?>(
                    "--Choose fee--",
                    fast.element + " btc/B",
                    med.element + " btc/B",
                    low.element + " btc/B"
                )
                transPeriod.element =
                    mutableListOf<String>("", "High Priority", "General", "Economic")
                val spinnerFeeAdapter2 = feeSpinnerAdapter(
                    sellScreen.context!!, transFee.element as List<String?>,
                    transPeriod.element as MutableList<String>
                )
                spinnerFeeAdapter2.notifyDataSetChanged()
                sTransFees.adapter =
                    spinnerFeeAdapter2
                isSellSpinnerSelected.element = true
            }

            // Follows the same steps as position 1, with the ETH key and its own quantity filter.
            3 -> {
                sellScreen.hideReceiveLayout()
                sellingQuantity.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(18, 8))
                try {
                    val purchaseTXFeeRequirements2: MutableList<TXFee> =
                        dbh2.readDataTXFeeByCoin("ETH")
                    if (purchaseTXFeeRequirements2.size > 0) {
                        for (purchaseTXFeeRequirements3 in purchaseTXFeeRequirements2) {
                            if (purchaseTXFeeRequirements3.note == "USEHI") {
                                fast.element = BigDecimal(
                                    purchaseTXFeeRequirements3.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                tfast.element =
                                    purchaseTXFeeRequirements3.min
                            } else if (purchaseTXFeeRequirements3.note == "USEMED") {
                                med.element = BigDecimal(
                                    purchaseTXFeeRequirements3.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                tmed.element =
                                    purchaseTXFeeRequirements3.min
                            } else if (purchaseTXFeeRequirements3.note == "USELOW") {
                                low.element = BigDecimal(
                                    purchaseTXFeeRequirements3.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                tlow.element =
                                    purchaseTXFeeRequirements3.min
                            }
                        }
                    }
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date()).toString() +
                                " - Successfully read txDataFee table"
                    )
                } catch (e4: Exception) {
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date()).toString() +
                                " - Line " + Exception().stackTrace[0].lineNumber +
                                " : " + javaClass.simpleName + " " + e4.message
                    )
                }
                // Applies the same 12-character cut as position 1, using the holders as this
                // coin's rows left them.
                if (fast.element!!.length > 11) {
                    fast.element = fast.element!!.substring(0, 12)
                }
                if (med.element!!.length > 11) {
                    med.element = med.element!!.substring(0, 12)
                }
                if (low.element!!.length > 11) {
                    low.element = low.element!!.substring(0, 12)
                }
                transFee.element = mutableListOf<String?>(
                    "--Choose fee--",
                    fast.element + " eth/gas",
                    med.element + " eth/gas",
                    low.element + " eth/gas"
                )
                transPeriod.element =
                    mutableListOf<String>("", "High Priority", "General", "Economic")
                val spinnerFeeAdapter3 = feeSpinnerAdapter(
                    sellScreen.context!!, transFee.element as List<String?>,
                    transPeriod.element as MutableList<String>
                )
                spinnerFeeAdapter3.notifyDataSetChanged()
                sTransFees.adapter =
                    spinnerFeeAdapter3
                isSellSpinnerSelected.element = true
            }

            // Follows the same steps as position 1, with the WWB key, its own filter and the
            // eth/gas suffix.
            4 -> {
                sellScreen.hideReceiveLayout()
                sellingQuantity.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(18, 6))
                try {
                    val purchaseTXFeeRequirements4: MutableList<TXFee> =
                        dbh2.readDataTXFeeByCoin("WWB")
                    if (purchaseTXFeeRequirements4.size > 0) {
                        for (purchaseTXFeeRequirements5 in purchaseTXFeeRequirements4) {
                            if (purchaseTXFeeRequirements5.note == "USEHI") {
                                fast.element = BigDecimal(
                                    purchaseTXFeeRequirements5.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                tfast.element =
                                    purchaseTXFeeRequirements5.min
                            } else if (purchaseTXFeeRequirements5.note == "USEMED") {
                                med.element = BigDecimal(
                                    purchaseTXFeeRequirements5.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                tmed.element =
                                    purchaseTXFeeRequirements5.min
                            } else if (purchaseTXFeeRequirements5.note == "USELOW") {
                                low.element = BigDecimal(
                                    purchaseTXFeeRequirements5.amou.toDouble()
                                        .toString()
                                ).toPlainString()
                                tlow.element =
                                    purchaseTXFeeRequirements5.min
                            }
                        }
                    }
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date()).toString() +
                                " - Successfully read txDataFee table"
                    )
                } catch (e5: Exception) {
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date()).toString() +
                                " - 289 : sell.kt " + e5.message
                    )
                }
                // Like the other cuts, this relies on fast, med and low being non-null; it sits
                // outside the try, so a null would end the method here.
                if (fast.element!!.length > 11) {
                    fast.element = fast.element!!.substring(0, 12)
                }
                if (med.element!!.length > 11) {
                    med.element = med.element!!.substring(0, 12)
                }
                if (low.element!!.length > 11) {
                    low.element = low.element!!.substring(0, 12)
                }
                transFee.element = mutableListOf<String?>(
                    "--Choose fee--",
                    fast.element + " eth/gas",
                    med.element + " eth/gas",
                    low.element + " eth/gas"
                )
                transPeriod.element =
                    mutableListOf<String>("", "High Priority", "General", "Economic")
                val spinnerFeeAdapter4 = feeSpinnerAdapter(
                    sellScreen.context!!, transFee.element as List<String?>,
                    transPeriod.element as MutableList<String>
                )
                spinnerFeeAdapter4.notifyDataSetChanged()
                sTransFees.adapter =
                    spinnerFeeAdapter4
                isSellSpinnerSelected.element = true
            }

            else -> sellScreen.hideReceiveLayout()
        }
        // Reads both coin names from sellScreen.coinList at the two spinners' positions, so
        // coinList must follow the spinners' item order. A bad cast or an out-of-range position is
        // logged by the inner catch.
        try {
            if (i >= 0) {
                try {
                    // The sell coin decides which branch runs; the receive coin is only compared
                    // with it or tested for Asset.
                    val sellCoin: String =
                        sellScreen.coinList[sSell.selectedItemPosition] as String
                    val receiveCoin: String =
                        sellScreen.coinList[sReceive.selectedItemPosition] as String
                    // Selling Asset disables and empties the quantity field, resets the receive
                    // spinner to position 0, and clears the item values and both error texts.
                    if (sellCoin == "Asset") {
                        sellingQuantity.isEnabled = false
                        sellingQuantity.setText("")
                        sReceive.setSelection(0)
                        sellScreen.setTextItemValue("", "", "", "")
                        sellSpinnerError.text = ""
                        wantSpinnerError.text = ""
                    } else if (sellCoin == receiveCoin || sellCoin == "Asset") {
                        if (sellCoin != "Asset") {
                            isSellSpinnerSelected.element = true
                            val quantity = sellingQuantity.text.toString()
                            val limitMessage = Ref.ObjectRef<String>()
                            limitMessage.element = ""
                            var weiV = true
                            if (sellCoin == "Liberty") {
                                // with the coin already known to be Liberty, only the first check can decide
                                if (!((quantity.toDoubleOrNull() ?: 0.0) >= 0.00000001) &&
                                    (if (sellCoin == "Bitcoin") !(quantity.toDouble() >= 0.00001)
                                    else sellCoin != "Ethereum" || !(quantity.toDouble() >= 0.00000001))
                                ) {
                                    // For example, 0.000000005 or an empty field sets weiV false,
                                    // while 0.00000001 passes.
                                    weiV = false
                                }
                            } else if (sellCoin == "Wowbit") {
                                // Wowbit needs at least 0.000001, and it is the only coin in this
                                // branch that fills limitMessage.
                                if (!((quantity.toDoubleOrNull() ?: 0.0) >= 0.000001)) {
                                    limitMessage.element = "Price limit to 6 decimal point"
                                    weiV = false
                                }
                            } else {
                                // Any other coin name fails without a message.
                                weiV = false
                            }
                            // Hands the outcome to a task scheduled with zero delay on a new
                            // Timer. The task runs on that Timer's own thread, not the UI thread,
                            // alongside the rest of this method. CoinSelectionTask1 gets only the
                            // listener; CoinSelectionTask2 also gets the message and the coin.
                            if (weiV) {
                                val mTimer2 = Timer()
                                mTimer2.schedule(
                                    CoinSelectionTask1(this),
                                    0
                                )
                            } else {
                                val mTimer2 = Timer()
                                mTimer2.schedule(
                                    CoinSelectionTask2(this, limitMessage, sellCoin),
                                    0
                                )
                            }
                            // In this branch the two coins always match, so both error views show
                            // the same-coin text and the item values are cleared, whatever the
                            // quantity check gave.
                            if (sellCoin == receiveCoin) {
                                if (sellCoin != "Asset") {
                                    sellSpinnerError.text = "Coin cannot be same"
                                    wantSpinnerError.text = "Coin cannot be same"
                                }
                                sellScreen.setTextItemValue("", "", "", "")
                            }
                        }
                    } else {
                        // A different coin on each side re-enables quantity input and clears the
                        // errors; a quantity already typed is priced again below.
                        sellingQuantity.isEnabled = true
                        // Both error texts are cleared, since a differing pair removes the
                        // same-coin error.
                        sellSpinnerError.text = ""
                        wantSpinnerError.text = ""
                        // Pricing runs only when a quantity is already typed; with an empty field,
                        // the else below just clears the item values.
                        if (sellingQuantity.text.toString() != "" && sellCoin != "Asset") {
                            // When the receive side is Asset, the shown values are cleared before
                            // validating.
                            if (receiveCoin == "Asset") {
                                sellScreen.setTextItemValue("", "", "", "")
                            }
                            val quantity = sellingQuantity.text.toString()
                            val limitMessage = Ref.ObjectRef<String>()
                            limitMessage.element = ""
                            var weiV = true
                            if (sellCoin == "Liberty") {
                                if (!(quantity.toDouble() >= 0.00000001)) {
                                    weiV = false
                                }
                            } else if (sellCoin == "Bitcoin") {
                                if (!(quantity.toDouble() >= 0.00000001)) {
                                    weiV = false
                                }
                            } else if (sellCoin == "Ethereum") {
                                if (!(quantity.toDouble() >= 0.00000001)) {
                                    weiV = false
                                }
                            } else if (sellCoin == "Wowbit") {
                                // Only Wowbit sets a limit message, which is passed on to
                                // CoinSelectionTask4.
                                if (!(quantity.toDouble() >= 0.00000001)) {
                                    limitMessage.element = "Price limit to 8 decimal point."
                                    weiV = false
                                }
                            } else {
                                // A coin name not listed fails without a message.
                                weiV = false
                            }
                            // On success, the shown values are cleared, the price task is started,
                            // and CoinSelectionTask3 is scheduled. On failure, CoinSelectionTask4
                            // is scheduled with the message and the coin instead.
                            if (weiV) {
                                sellScreen.setTextItemValue("", "", "", "")
                                // Receives the pair, the quantity field and the views it is
                                // handed. sellScreen.context!! throws NullPointerException when
                                // the context is null, and the inner catch logs it.
                                sell.TaskToGetCryptoValue(
                                    sellCoin,
                                    receiveCoin,
                                    sellingQuantity,
                                    outmax,
                                    outmin,
                                    cappedValue,
                                    btnSell,
                                    sellError,
                                    sReceive,
                                    lytSellPrc,
                                    buyingPriceValue,
                                    sellScreen.context!!,
                                    layoutMinMaxValue
                                ).execute()
                                val mTimer22 = Timer()
                                mTimer22.schedule(
                                    CoinSelectionTask3(this),
                                    0
                                )
                            } else {
                                val mTimer22 = Timer()
                                mTimer22.schedule(
                                    CoinSelectionTask4(this, limitMessage, sellCoin),
                                    0
                                )
                            }
                        } else {
                            // With no quantity typed, only the shown item values are cleared; the
                            // field stays enabled for input.
                            sellScreen.setTextItemValue("", "", "", "")
                        }
                    }
                    // Logged when any branch finishes without throwing; on success, the outer log
                    // below repeats the same text.
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date())
                            .toString() + " - Successfully spinnerCoinSell onItemSelectedListener operation"
                    )
                } catch (e6: Exception) {
                    // A failure part way through is logged and the rest of the check is skipped;
                    // UI changes already made stay in place.
                    sellScreen.commonLib.appendLog(
                        sellScreen.sdf.format(Date())
                            .toString() + " - Line " + Exception().stackTrace.get(0).lineNumber + " : " + javaClass.simpleName + " " + e6.message
                    )
                }
            }
            // Runs after the inner block even when it failed, because the inner catch takes every
            // Exception.
            sellScreen.commonLib.appendLog(
                sellScreen.sdf.format(Date())
                    .toString() + " - Successfully spinnerCoinSell onItemSelectedListener operation"
            )
        } catch (annoying: Exception) {
            // Catches what the inner catch lets through, such as a throw from its own logging
            // call.
            sellScreen.commonLib.appendLog(
                sellScreen.sdf.format(Date())
                    .toString() + " - Line " + Exception().stackTrace.get(0).lineNumber + " : " + javaClass.simpleName + " " + annoying.message
            )
        }
    }

    /**
     * Clearing the selection changes nothing; the fee lists, fields and flags keep their last
     * state.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>) {
    }
}
