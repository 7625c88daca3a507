/*
 * Responds to a coin being chosen in a withdrawal screen's coin spinner. It clears the amount
 * field and its error label, fits the field's decimal input filter to the coin's name, shows that
 * coin's wallet balance from the user data, and rebuilds the fee spinner from fee rows read
 * through the database handler. The coin name picks the filter, while the spinner position picks
 * the balance field and which coin's fee rows to read. Fee amounts become labels such as
 * "0.000000020 eth/gas", paired index by index with priority names in a second list. Both lists
 * and the new adapter are written into three Ref.ObjectRef holders shared with the listener's
 * creator, so the creator sees them replaced on every selection.
 */
package com.solrelix.obc.wowoo

import android.text.InputFilter
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import java.math.BigDecimal
import java.util.Date
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * Holds the views, data and shared holders that onItemSelected reads and writes. coinList must be
 * index-aligned with spinnerCoin's items, because the selected position indexes it directly. The
 * three Ref.ObjectRef parameters are updated by assigning their element, so whoever passed the
 * same holders sees each replacement.
 */
class WithdrawItemSelectedListener(
    val host: withdraw,
    val txtCoinAmount: TextView,
    private val spinnerCoin: Spinner,
    private val coinList: List<String>,
    private val userData: List<UserData>,
    private val spinnerFee: Spinner,
    private val coinBalance: TextView,
    private val dbh: DataBaseHandler,
    private val transFee: Ref.ObjectRef<List<String>>,
    private val transPeriod: Ref.ObjectRef<List<String>>,
    private val adapterFeeSpinner: Ref.ObjectRef<feeSpinnerAdapter?>,
) : AdapterView.OnItemSelectedListener {
    /**
     * Works from spinnerCoin's current selected position rather than the position argument. It
     * uses that position first through the coin name for the input filter, then as a raw index for
     * the balance and fees. Positions 0 to 4 each have a branch; any other position only resets
     * the amount field and error label, and may change the filter.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        txtCoinAmount.text = ""
        // The not-null assertion throws a NullPointerException if host has no view, after the
        // amount field is cleared but before the error label is.
        val p = host.view!!
        val errorAmount = p.findViewById<TextView>(R.id.errorAmount)
        errorAmount.text = ""

        val itemPos = spinnerCoin.selectedItemPosition
        // Throws IndexOutOfBoundsException if coinList is shorter than the spinner's item count.
        // It also throws when nothing is selected, since selectedItemPosition is then -1.
        val coinName = coinList[itemPos]
        var coinAmount = txtCoinAmount.text.toString()

        // Each known coin name installs a new one-element filter array, replacing whatever filters
        // the field had. The second argument is 18 for Lifex, Ethereum and Wowoo Exchange, 5 for
        // Bitcoin and 6 for Wowbit. A name matching none of the five leaves the previous coin's
        // filter in place.
        if (coinName == "Lifex") {
            txtCoinAmount.filters = arrayOf<InputFilter>(
                DecimalDigitsInputFilter(
                    30,
                    18
                )
            )
        }
        if (coinName == "Bitcoin") {
            txtCoinAmount.filters = arrayOf<InputFilter>(
                DecimalDigitsInputFilter(
                    30,
                    5
                )
            )
        }
        if (coinName == "Ethereum") {
            txtCoinAmount.filters = arrayOf<InputFilter>(
                DecimalDigitsInputFilter(
                    30,
                    18
                )
            )
        }
        if (coinName == "Wowoo Exchange") {
            txtCoinAmount.filters = arrayOf<InputFilter>(
                DecimalDigitsInputFilter(
                    30,
                    18
                )
            )
        }
        if (coinName == "Wowbit") {
            txtCoinAmount.filters = arrayOf<InputFilter>(
                DecimalDigitsInputFilter(
                    30,
                    6
                )
            )
        }

        if (coinAmount != "") {

            val isAmountHasValue: Boolean

            val valueErrorMessage: Ref.ObjectRef<String> = Ref.ObjectRef()
            valueErrorMessage.element = ""

            isAmountHasValue = if (coinName == "Lifex") {
                coinAmount.toDouble() >= 0.000000000000000001
            } else if (coinName == "Bitcoin") {
                coinAmount.toDouble() >= 0.00001
            } else if (coinName == "Ethereum") {
                coinAmount.toDouble() >= 0
            } else if (coinName == "Wowoo Exchange") {
                coinAmount.toDouble() >= 0.000000000000000001
            } else if (coinName == "Wowbit") {
                coinAmount.toDouble() >= 0.000001
            } else {
                false
            }

            if (!isAmountHasValue) {
                if (coinName == "Wowbit") {
                    valueErrorMessage.element =
                        "Price too small to send. Minimum value is 0.000001"
                }

                // Either outcome is handed to a task on a new Timer with zero delay, so the task
                // runs on that Timer's thread rather than inline in this callback.
                Timer().schedule(
                    CoinErrorTask(this, valueErrorMessage, coinName), 0.toLong()
                )
            } else {
                Timer().schedule(ClearAmountErrorTask(this), 0.toLong())
            }
        }

        // Runs the selected branch once per userData entry. With several entries, the last entry's
        // balance and fee adapter are what remain shown. With none, the balance text and fee
        // spinner keep whatever the previous selection set.
        for (data in userData) {
            // Branches by position, not by coin name. Position 0 shows the WWB balance with WWB
            // fees, 1 shows BTC, and 2 shows ETH. Positions 3 (LFX) and 4 (WWX) show their own
            // balances but read the ETH fee rows.
            when (itemPos) {
                0 -> {
                    // Every branch re-enables both the fee spinner and the amount field. A
                    // position outside 0 to 4 leaves their enabled state as it was.
                    spinnerFee.isEnabled = true
                    txtCoinAmount.isEnabled = true

                    val wwbCoinBalance = data.wwbWalletBalance

                    try {
                        // Only position 0 formats its balance with wwbFormatCoinDisplay; the
                        // others use formatCoinDisplay. The formatted text is parsed back into a
                        // BigDecimal and printed with toPlainString, so no exponent notation
                        // reaches the label. If the text is not a valid decimal, the constructor
                        // throws and the catch shows the placeholder instead.
                        coinBalance.text = (BigDecimal(
                            host.commonLib
                                .wwbFormatCoinDisplay(wwbCoinBalance)
                        ).toPlainString()
                                + " WWB")
                    } catch (error: java.lang.Exception) {
                        coinBalance.text = "Checking... " + "WWB"
                    }

                    // Fee labels start empty, so a missing tier or a failed read still produces a
                    // label, just " eth/gas" with no number.
                    var highEthFee = ""
                    var highPeriodEth = ""
                    var lowEthFee = ""
                    var lowPeriodEth = ""
                    var medEthFee = ""
                    var medPeriodEth = ""

                    try {
                        // Rows are matched by note, with USEHI, USEMED and USELOW each filling one
                        // tier. A repeated note overwrites the earlier row's amount, and any other
                        // note is ignored.
                        val Fee = dbh.readDataTXFeeByCoin("WWB")
                        if (Fee.size > 0) {
                            for (fee in Fee) {
                                if (fee.note == "USEHI") {
                                    // The amount passes through Double and back to text before
                                    // BigDecimal, so it is rounded to double precision and
                                    // scientific notation is expanded. For example, "0.00000002"
                                    // becomes 2.0E-8, whose plain form is "0.000000020".
                                    highEthFee = BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                    highPeriodEth = (fee.min)
                                } else if (fee.note == "USEMED") {
                                    medEthFee = BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                    medPeriodEth = (fee.min)
                                } else if (fee.note == "USELOW") {
                                    lowEthFee = BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                    lowPeriodEth = (fee.min)
                                }
                            }
                        }
                        // This success line is logged only when the read and every conversion
                        // succeed. A NumberFormatException from a bad amount jumps to the catch,
                        // keeping tiers already filled and leaving the rest empty.
                        host.commonLib.appendLog(
                            host.sdf.format(Date()).toString() + " - Successfully read txDataFee table"
                        )
                    } catch (e: java.lang.Exception) {
                        // The line number comes from a new Exception created at this call, so it
                        // names this log statement rather than the place where e was thrown.
                        host.commonLib.appendLog(
                            host.sdf.format(Date()).toString() + " - Line "
                                    + Exception().stackTrace[0].lineNumber
                                    + " : "
                                    + javaClass.simpleName
                                    + " "
                                    + e.message
                        )
                    }

                    // Labels longer than 11 characters are cut to their first 12, not rounded.
                    // "0.0000000123456" becomes "0.0000000123", while the 11-character
                    // "0.000000020" is kept whole.
                    if (highEthFee.length > 11) {
                        highEthFee = highEthFee.substring(0, 12)
                    }

                    if (medEthFee.length > 11) {
                        medEthFee = medEthFee.substring(0, 12)
                    }

                    if (lowEthFee.length > 11) {
                        lowEthFee = lowEthFee.substring(0, 12)
                    }

                    // Index 0 of both lists is a placeholder, and indices 1 to 3 pair each fee
                    // label with its priority name. The two lists must therefore stay the same
                    // length and order.
                    transFee.element =
                        mutableListOf<String>("--Choose fee--", highEthFee + " eth/gas", medEthFee + " eth/gas", lowEthFee + " eth/gas")
                    transPeriod.element =
                        mutableListOf<String>("", "High Priority", "General", "Economic")

                    // A new adapter is built on every selection and stored in the shared holder.
                    // host.context!! throws if the host has no context at that moment.
                    adapterFeeSpinner.element = feeSpinnerAdapter(
                        host.context!!, transFee.element, transPeriod.element
                    )
                    adapterFeeSpinner.element!!.notifyDataSetChanged()
                    // Assigning the new adapter replaces the fee spinner's items, so the fee
                    // choices shown match the coin just selected.
                    spinnerFee.adapter = adapterFeeSpinner.element

                }

                // Follows the same flow as position 0, but for the BTC balance and BTC fee rows,
                // with labels in btc/B.
                1 -> {
                    spinnerFee.isEnabled = true
                    txtCoinAmount.isEnabled = true

                    val btcCoinBalance = data.btcWalletBalance

                    try {
                        coinBalance.text = (BigDecimal(
                            host.commonLib.formatCoinDisplay(
                                btcCoinBalance
                            )
                        ).toPlainString() + " BTC")
                    } catch (error: Exception) {
                        coinBalance.text = "Checking... " + "BTC"
                    }

                    var highBtcFee = ""
                    var highPeriodEth = ""
                    var lowBtcFee = ""
                    var lowPeriodEth = ""
                    var medBtcFee = ""
                    var medPeriodEth = ""

                    try {
                        val Fee: List<TXFee> =
                            dbh.readDataTXFeeByCoin("BTC")
                        var fee: TXFee
                        if (Fee.size > 0) {
                            for (element in Fee) {
                                fee = element
                                if (fee.note == "USEHI") {
                                    // keeps the raw amount if formatting fails
                                    highBtcFee = fee.amou
                                    // BTC amounts are parsed straight from text into BigDecimal,
                                    // with no Double step, and the result is passed to host.df.
                                    // Unlike the eth/gas branches, these labels get no
                                    // 12-character cut.
                                    highBtcFee = host.df.format(BigDecimal(highBtcFee))
                                    highPeriodEth = (fee.min)
                                } else if (fee.note == "USEMED") {
                                    medBtcFee = fee.amou
                                    medBtcFee = host.df.format(BigDecimal(medBtcFee))
                                    medPeriodEth = (fee.min)
                                } else if (fee.note == "USELOW") {
                                    lowBtcFee = fee.amou
                                    lowBtcFee = host.df.format(BigDecimal(lowBtcFee))
                                    lowPeriodEth = (fee.min)
                                }
                            }
                        }
                        host.commonLib.appendLog(
                            host.sdf.format(Date())
                                .toString() + " - Successfully read txDataFee table"
                        )
                    } catch (e: Exception) {
                        host.commonLib.appendLog(
                            host.sdf.format(Date())
                                .toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message
                        )
                    }

                    transFee.element = mutableListOf<String>(
                        "--Choose fee--",
                        "$highBtcFee btc/B",
                        "$medBtcFee btc/B",
                        "$lowBtcFee btc/B"
                    )
                    transPeriod.element = mutableListOf<String>(
                        "",
                        "High Priority",
                        "General",
                        "Economic"
                    )

                    adapterFeeSpinner.element = feeSpinnerAdapter(
                        host.context!!, transFee.element, transPeriod.element
                    )
                    adapterFeeSpinner.element!!.notifyDataSetChanged()
                    spinnerFee.adapter = adapterFeeSpinner.element

                }

                // Repeats the position-0 fee handling, but with the ETH balance and the ETH fee
                // rows.
                2 -> {
                    spinnerFee.isEnabled = true
                    txtCoinAmount.isEnabled = true
                    val ethCoinBalance = data.ethWalletBalance

                    try {
                        coinBalance.text = (BigDecimal(
                            host.commonLib
                                .formatCoinDisplay(ethCoinBalance)
                        ).toPlainString()
                                + " ETH")
                    } catch (error: java.lang.Exception) {
                        coinBalance.text = "Checking... " + "ETH"
                    }

                    var highEthFee = ""
                    var highPeriodEth = ""
                    var lowEthFee = ""
                    var lowPeriodEth = ""
                    var medEthFee = ""
                    var medPeriodEth = ""

                    try {
                        val Fee = dbh.readDataTXFeeByCoin("ETH")
                        if (Fee.size > 0) {
                            for (fee in Fee) {
                                if (fee.note == "USEHI") {
                                    highEthFee = BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                    highPeriodEth = (fee.min)
                                } else if (fee.note == "USEMED") {
                                    medEthFee = BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                    medPeriodEth = (fee.min)
                                } else if (fee.note == "USELOW") {
                                    lowEthFee = BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                    lowPeriodEth = (fee.min)
                                }
                            }
                        }
                        host.commonLib.appendLog(
                            host.sdf.format(Date()).toString() + " - Successfully read txDataFee table"
                        )
                    } catch (e: java.lang.Exception) {
                        host.commonLib.appendLog(
                            host.sdf.format(Date()).toString() + " - Line "
                                    + Exception().stackTrace[0].lineNumber
                                    + " : "
                                    + javaClass.simpleName
                                    + " "
                                    + e.message
                        )
                    }

                    if (highEthFee.length > 11) {
                        highEthFee = highEthFee.substring(0, 12)
                    }

                    if (medEthFee.length > 11) {
                        medEthFee = medEthFee.substring(0, 12)
                    }

                    if (lowEthFee.length > 11) {
                        lowEthFee = lowEthFee.substring(0, 12)
                    }

                    transFee.element =
                        mutableListOf<String>("--Choose fee--", highEthFee + " eth/gas", medEthFee + " eth/gas", lowEthFee + " eth/gas")
                    transPeriod.element =
                        mutableListOf<String>("", "High Priority", "General", "Economic")

                    adapterFeeSpinner.element = feeSpinnerAdapter(
                        host.context!!, transFee.element, transPeriod.element
                    )
                    adapterFeeSpinner.element!!.notifyDataSetChanged()
                    spinnerFee.adapter = adapterFeeSpinner.element

                }

                // Shows the LFX balance but fills its fee choices from the ETH fee rows, labelled
                // eth/gas.
                3 -> {
                    spinnerFee.isEnabled = true
                    txtCoinAmount.isEnabled = true
                    val lfxCoinBalance = data.lesWalletBalance

                    try {
                        coinBalance.text = (BigDecimal(
                            host.commonLib
                                .formatCoinDisplay(lfxCoinBalance)
                        ).toPlainString()
                                + " LFX")
                    } catch (e: java.lang.Exception) {
                        coinBalance.text = "Checking... " + "LFX"
                    }

                    var highEthFee = ""
                    var highPeriodEth = ""
                    var lowEthFee = ""
                    var lowPeriodEth = ""
                    var medEthFee = ""
                    var medPeriodEth = ""

                    try {
                        // Reads the ETH rows, not rows for this coin, so given the same stored
                        // data its tiers match those shown for position 2.
                        val Fee = dbh.readDataTXFeeByCoin("ETH")

                        if (Fee.size > 0) {
                            for (fee in Fee) {
                                if (fee.note == "USEHI") {
                                    highEthFee = (BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                            )
                                    highPeriodEth = (fee.min)
                                } else if (fee.note == "USEMED") {
                                    medEthFee = (BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                            )
                                    medPeriodEth = (fee.min)
                                } else if (fee.note == "USELOW") {
                                    lowEthFee = (BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                            )
                                    lowPeriodEth = (fee.min)
                                }
                            }
                        }
                        host.commonLib.appendLog(
                            host.sdf.format(Date()).toString() + " - Successfully read txDataFee table"
                        )
                    } catch (e: java.lang.Exception) {
                        host.commonLib.appendLog(
                            host.sdf.format(Date()).toString() + " - Line "
                                    + Exception().stackTrace[0].lineNumber
                                    + " : "
                                    + javaClass.simpleName
                                    + " "
                                    + e.message
                        )
                    }

                    if (highEthFee.length > 11) {
                        highEthFee = highEthFee.substring(0, 12)
                    }

                    if (medEthFee.length > 11) {
                        medEthFee = medEthFee.substring(0, 12)
                    }

                    if (lowEthFee.length > 11) {
                        lowEthFee = lowEthFee.substring(0, 12)
                    }

                    transFee.element = mutableListOf<String>(
                        "--Choose fee--",
                        "$highEthFee eth/gas",
                        "$medEthFee eth/gas",
                        "$lowEthFee eth/gas "
                    )
                    transPeriod.element =
                        mutableListOf<String>("", "High Priority", "General", "Economic")

                    adapterFeeSpinner.element = feeSpinnerAdapter(
                        host.context!!, transFee.element, transPeriod.element
                    )
                    adapterFeeSpinner.element!!.notifyDataSetChanged()
                    spinnerFee.adapter = adapterFeeSpinner.element

                }

                // Shows the WWX balance and, like position 3, builds its fee choices from the ETH
                // fee rows.
                4 -> {
                    spinnerFee.isEnabled = true
                    txtCoinAmount.isEnabled = true
                    val wwxCoinBalance = data.wwxWalletBalance

                    try {
                        coinBalance.text = (BigDecimal(
                            host.commonLib
                                .formatCoinDisplay(wwxCoinBalance)
                        ).toPlainString()
                                + " WWX")
                    } catch (e: java.lang.Exception) {
                        coinBalance.text = "Checking... " + "WWX"
                    }


                    var highEthFee = ""
                    var highPeriodEth = ""
                    var lowEthFee = ""
                    var lowPeriodEth = ""
                    var medEthFee = ""
                    var medPeriodEth = ""

                    try {
                        val Fee = dbh.readDataTXFeeByCoin("ETH")

                        if (Fee.size > 0) {
                            for (fee in Fee) {
                                if (fee.note == "USEHI") {
                                    highEthFee = BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                    highPeriodEth = (fee.min)
                                } else if (fee.note == "USEMED") {
                                    medEthFee = (BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                            )
                                    medPeriodEth = (fee.min)
                                } else if (fee.note == "USELOW") {
                                    lowEthFee = (BigDecimal(fee.amou.toDouble().toString())
                                        .toPlainString()
                                            )
                                    lowPeriodEth = (fee.min)
                                }
                            }
                        }
                        host.commonLib.appendLog(
                            host.sdf.format(Date()).toString() + " - Successfully read txDataFee table"
                        )
                    } catch (e: java.lang.Exception) {
                        host.commonLib.appendLog(
                            host.sdf.format(Date()).toString() + " - Line "
                                    + Exception().stackTrace[0].lineNumber
                                    + " : "
                                    + javaClass.simpleName
                                    + " "
                                    + e.message
                        )
                    }

                    if (highEthFee.length > 11) {
                        highEthFee = highEthFee.substring(0, 12)
                    }

                    if (medEthFee.length > 11) {
                        medEthFee = medEthFee.substring(0, 12)
                    }

                    if (lowEthFee.length > 11) {
                        lowEthFee = lowEthFee.substring(0, 12)
                    }

                    transFee.element = mutableListOf<String>(
                        "--Choose fee--",
                        "$highEthFee eth/gas",
                        "$medEthFee eth/gas",
                        "$lowEthFee eth/gas "
                    )
                    transPeriod.element =
                        mutableListOf<String>("", "High Priority", "General", "Economic")

                    adapterFeeSpinner.element = feeSpinnerAdapter(
                        host.context!!, transFee.element, transPeriod.element
                    )
                    adapterFeeSpinner.element!!.notifyDataSetChanged()
                    spinnerFee.adapter = adapterFeeSpinner.element

                }
            }
        }
    }

    /**
     * Nothing is reset when the selection clears, so the balance, fee spinner and amount filter
     * from the last selection stay as they were.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
