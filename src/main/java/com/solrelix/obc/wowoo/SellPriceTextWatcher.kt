/*
 * Each edit schedules a check on a background Timer two seconds later. The check reads the current
 * field, the selected coin and the min and max labels, then picks one outcome in this order:
 * empty, too many decimals, zero, over max, under min, or the coin minimum test. The empty,
 * decimal, zero and coin outcomes go to small TimerTasks that write receiveError through fragment.
 * The max and min messages are posted straight to the view. The field text is converted again at
 * every comparison rather than parsed once.
 */
package com.solrelix.obc.wowoo

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Watches the receive-price field and, two seconds after each edit, checks it against the selected
 * coin and the min and max labels, then hands the result to a task or writes receiveError.
 */
class SellPriceTextWatcher(private val sell: sell, private val view: View, private val buyingPriceValue: EditText, val receiveError: TextView, private val outmax: TextView,private val outmin: TextView) : TextWatcher{
    // The delayed price tasks reach the screen through fragment.
    val fragment get() = sell

    /**
     * Only afterTextChanged does work; TextWatcher requires the other two callbacks.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * This try only guards scheduling. Errors inside the delayed check are caught by the inner try
     * on the timer thread.
     */
    override fun afterTextChanged(s: Editable) {
        try{
            // validate the entered price after a 2 second delay
            val timer = Timer()
            // A new Timer is started on every keystroke and none is cancelled, so typing five
            // characters queues five separate checks, each reading the field as it is when it
            // fires, not as it was when typed.
            timer.schedule(object : ReceiveDelayedTask(this@SellPriceTextWatcher) {
                override fun run() {
                    // Runs on the timer thread, not the UI thread, so views read here may be
                    // mid-update.
                    val getSpinner = view.findViewById<Spinner>(R.id.spinnerCoinReceive) as Spinner
                    // coinList is indexed by the receive spinner's position, so both must list
                    // coins in the same order. The cast needs that entry to be a String.
                    val selectedItem = sell.coinList.get(getSpinner.selectedItemPosition) as String
                    try {
                        // Set in the coin branches below. Kotlin's definite-assignment rule is why
                        // the final else branch must also set it.
                        val decimal_validator:Boolean
                        // limit to 8 decimal
                        if(buyingPriceValue.text.toString() == "")
                        {
                            val timer8 = Timer()
                            // this is the ReceiveDelayedTask object, not the watcher; each outcome
                            // task reaches receiveError through its watcher property.
                            timer8.schedule(EmptyPriceTask(this), 0)

                        }else{
                            // The digit count comes from Double.toString, so "1.5" gives "1.5" and
                            // one digit, but very small or large values print in E notation and
                            // the split part then includes the exponent.
                            if(buyingPriceValue.text.toString().toDouble().toString().split(".")[1].length > 8)
                            {
                                // For example, "0.123456789" prints back with nine digits after
                                // the point, so this task runs. A whole number such as "5" prints
                                // as "5.0", so the split always finds a second part.
                                val timer7 = Timer()
                                timer7.schedule(TooManyDecimalsTask(this), 0)
                            }
                            else
                            {
                                // Zero is handled before the min and max checks, so a zero price
                                // reaches ReceiveZeroTask rather than the min-value message.
                                if(buyingPriceValue.text.toString().toDouble() == 0.0)
                                {
                                    // "0", "0.0" and "-0" all compare equal to 0.0 and end here.
                                    val timer6 = Timer()
                                    timer6.schedule(ReceiveZeroTask(this), 0)
                                }
                                else
                                {
                                    // Both outmax and outmin must hold parseable numbers; a blank
                                    // or non-numeric label throws here and is only logged by the
                                    // catch below.
                                    if(buyingPriceValue.text.toString().toDouble() > outmax.text.toString().toDouble())
                                    {
                                        // This and the min message set the view through a task
                                        // posted to the UI thread.
                                        receiveError.post { receiveError.text = "Price cannot be more than Max value" }
                                    }
                                    else
                                    {
                                        // Reached only when the price is not above outmax. With
                                        // outmin 0.5 and outmax 10, a price of 0.2 gets the min
                                        // message and 12 gets the max one.
                                        if(buyingPriceValue.text.toString().toDouble() < outmin.text.toString().toDouble())
                                        {
                                            receiveError.post { receiveError.text = "Price cannot be less than Min value" }
                                        }
                                        else
                                        {
                                            // The price is already known to be non-empty here;
                                            // only the selected coin name can still be empty.
                                            if(selectedItem != "" && buyingPriceValue.text.toString() != "")
                                            {
                                                // bp is kept as text and converted again in
                                                // whichever coin branch runs.
                                                val coinType = selectedItem
                                                val bp = buyingPriceValue.text.toString()
                                                var error = ""
                                                // Coin names are compared exactly, so entries in
                                                // coinList must match these spellings and this case.
                                                if(coinType == "Liberty")
                                                {
                                                    // The four named coins share the same lower bound of
                                                    // 0.00000001, one unit at the eighth decimal place.
                                                    decimal_validator = bp.toDouble() >= "0.00000001".toDouble()
                                                }
                                                else if(coinType == "Bitcoin")
                                                {
                                                    decimal_validator = bp.toDouble() >= "0.00000001".toDouble()
                                                }
                                                else if(coinType == "Ethereum")
                                                {
                                                    decimal_validator = bp.toDouble() >= "0.00000001".toDouble()
                                                }
                                                else if(coinType == "Wowbit")
                                                {
                                                    decimal_validator = bp.toDouble() >= "0.00000001".toDouble()
                                                    // Only Wowbit sets a message; for the other coins
                                                    // InvalidPriceTask gets an empty error string.
                                                    error = "Price limit to 8 decimal point"
                                                }
                                                else
                                                {
                                                    // Any coin name outside the four listed is always
                                                    // treated as invalid.
                                                    decimal_validator = false
                                                }

                                                // The price has already passed the decimal and range
                                                // checks. For example, "0.000000001" prints as
                                                // 1.0E-9, passes the digit count, and is rejected
                                                // here as below 0.00000001, while 0.5 Bitcoin goes
                                                // to ValidPriceTask.
                                                if (decimal_validator) {
                                                    // Each outcome task gets its own new Timer with zero
                                                    // delay, so it runs at once on that timer's thread.
                                                    val timer5 = Timer()
                                                    timer5.schedule(ValidPriceTask(this), 0)
                                                }else{
                                                    val timer4 = Timer()
                                                    // A coin name outside the four listed also lands
                                                    // here, and the minimum message then shows that
                                                    // name.
                                                    timer4.schedule(InvalidPriceTask(this, error, coinType), 0)
                                                }
                                            }

                                        }

                                    }

                                }

                            }

                        }
                        // Also logged after the empty, zero and out-of-range branches, not just
                        // after a successful conversion.
                        sell.commonLib.appendLog("${sell.sdf.format(Date())} - Successfully convert receive price to double operation")

                    }catch (ex : Exception){
                        // Non-numeric input such as "1,5" ends here. Only a log line is written,
                        // and receiveError keeps its previous text.
                        sell.commonLib.appendLog("${sell.sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${ex.message}")
                    }

                }
            }, 2000)
            // Logged once the check is scheduled, two seconds before it has run.
            sell.commonLib.appendLog("${sell.sdf.format(Date())} - Successfully txtValueSell afterTextChanged operation")
        }catch (ex : Exception){
            // Only a failure to create or schedule the Timer reaches this catch.
            sell.commonLib.appendLog("${sell.sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${ex.message}")
        }
    }

}
