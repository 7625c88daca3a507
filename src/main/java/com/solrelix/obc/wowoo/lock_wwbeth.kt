/*
 * Builds the screen where a user locks an amount of WWB for 3, 6 or 9 months, and shows the
 * interest each term would earn. onCreateView reads the stored wallet address, balance and extra6
 * value from DataBaseHandler and wires the amount field, the term radio group, the three interest
 * buttons and the submit button. The field's text watcher and the radio listener write into local
 * variables that the click handlers read later. On submit, the live token balance is fetched, a
 * confirmation dialog is shown, and pinWithdraw is started with the lockup values.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout

import io.socket.client.Socket

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class lock_wwbeth : Fragment() {

    private lateinit var socket: Socket
    lateinit var builder: Notification.Builder
    companion object {
        /**
         * Returns a new instance whose arguments are an empty Bundle.
         */
        fun newInstance(): lock_wwbeth {
            return lock_wwbeth().apply {
                arguments = Bundle()
            }
        }
    }
    var commonLib: CommonLibrary = CommonLibrary()
    private var ethFunction = ETHfunction()
    /**
     * Timestamp pattern used at the start of every line this fragment writes with appendLog.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.lock_wwbeth, container, false)

        // The host activity must be an AppCompatActivity whose application is a SocketIO, or this
        // cast throws ClassCastException.
        val app: SocketIO = (activity as AppCompatActivity).application as SocketIO
        (activity as WOWOO).hidebnv()

        //init database handler
        val dbHandler = DataBaseHandler(this.context!!)
        val userData = dbHandler.readUserData()
        val userPassExtra6 = dbHandler.rud6()

        // The socket is assigned here, before sellerNoti receives it on the next lines.
        socket = app.getmSocket()

        //init functions
        commonLib.defaultCheckingSystem(app,userData,this@lock_wwbeth.context!!,this@lock_wwbeth.activity!!)
        commonLib.sellerNoti(dbHandler,userData,socket)

        //init listener
        view.findViewById<ImageButton>(R.id.action_add).setOnClickListener {
            backButtonListener()
        }
        LotteryNoti(this.context!!)


        //init view
        val submitButton:Button = view.findViewById(R.id.btnSubmit1)
        val lockValue:EditText = view.findViewById(R.id.txtValueLock)
        val errorLock:TextInputLayout = view.findViewById(R.id.errorLock)
        val errorDuration:TextInputLayout = view.findViewById(R.id.errorDuration)
        val radioGroup: RadioGroup = view.findViewById(R.id.radioMonth)
        val interest1: ImageButton = view.findViewById(R.id.interest1)
        val interest2: ImageButton = view.findViewById(R.id.interest2)
        val interest3: ImageButton = view.findViewById(R.id.interest3)
        val balanceLock: TextView = view.findViewById(R.id.wwbeth)


        //init variable
        var balanceLock1 = ""
        var walletAddress = ""
        var walletBalance: String
        var wwbPass = ""
        var month = ""
        var balance = ""
        var interest = 0.0

        // Each loop keeps the values of the last record. If there are no records, the address,
        // balance and extra6 value stay empty strings.
        for (value in userData){
            walletAddress = value.wwbWalletAddress
            balance = value.wwbWalletBalance
        }
        for (value in userPassExtra6){
            wwbPass = value.extra6
        }


        lockValue.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(30,6))
        lockValue.makeClearableEditText(null,null)
        lockValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                errorLock.error = ""
                errorLock.hint = ""
                balanceLock1 = lockValue.text.toString()
                // A value that is not a number, such as ".", counts as 0.0, so "0" and "." both
                // show the minimum-value error. "0.000001" itself passes.
                if ((balanceLock1.isNotEmpty() && (balanceLock1.toDoubleOrNull() ?: 0.0) < 0.000001)) {
                    errorLock.error = "Price to small to lock. \nMinimum value is 0.000001"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }

        })
        // Each term sets the month string and the percentage that interestCalculation and the
        // confirmation dialog use later. It also shows only that term's interest button. INVISIBLE
        // keeps the other two buttons' space in the layout.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                R.id.ninemonth -> {
                    interest1.visibility = View.VISIBLE
                    errorDuration.visibility = View.GONE
                    month = "9"
                    interest = 7.5
                    interest2.visibility =View.INVISIBLE
                    interest3.visibility =View.INVISIBLE
                }

                R.id.sixmonth -> {
                    interest2.visibility =View.VISIBLE
                    errorDuration.visibility = View.GONE
                    month = "6"
                    interest = 3.0
                    interest1.visibility =View.INVISIBLE
                    interest3.visibility =View.INVISIBLE
                }

                R.id.threemonth -> {
                    interest3.visibility =View.VISIBLE
                    errorDuration.visibility = View.GONE
                    month = "3"
                    interest = 1.0
                    interest1.visibility =View.INVISIBLE
                    interest2.visibility =View.INVISIBLE
                }
            }
        }

        balanceLock.text = commonLib.wwbFormatCoinDisplay(balance)+ " WWB"

        submitButton.setOnClickListener {
            val obcValue = lockValue.text.toString()
            if (obcValue.trim().isEmpty()) {
                errorLock.error = "Required"
                errorLock.hint = "Enter amount"
            }else{
                val selectedRadioButtonId =   radioGroup.checkedRadioButtonId
                // checkedRadioButtonId is -1 when no term is chosen.
                if (selectedRadioButtonId!=-1){
                    errorDuration.error = ""
                    errorLock.error = ""
                    // Every UI change made from the balance callback goes through runOnUiThread,
                    // so it runs on the main thread whichever thread delivers the callback.
                    activity!!.runOnUiThread {
                        ethFunction.getBalanceErc20(walletAddress,"WWB"){ data ->
                            if (data[1] != "0"){
                                walletBalance = data[1]
                                // If the field no longer parses as a number when the callback
                                // runs, the callback returns without any message.
                                val value: Double = lockValue.text.toString().toDoubleOrNull() ?: return@getBalanceErc20
                                val data2 = BigDecimal(value.toString())
                                // The amount is sent in plain notation even when Double.toString
                                // uses an exponent. For example, "0.00001" becomes 1.0E-5 and then
                                // "0.000010". A typed "5" becomes "5.0".
                                val lockBalanceFinal = data2.toPlainString()
                                if (walletBalance.toDouble() >= value){
                                    activity?.runOnUiThread {
                                        // The button stays disabled while the dialog is open. Only
                                        // Cancel enables it again, so a second submit cannot start
                                        // from this screen meanwhile.
                                        submitButton.isEnabled = false
                                        AlertDialog.Builder(requireActivity())
                                            .setTitle("Are you sure you want to lock your WWB?")
                                            .setCancelable(false)
                                            .setMessage(Html.fromHtml("Amount : <b>$lockBalanceFinal WWB</b><br>Period : <b>$month Months</b><br>"))
                                            .setPositiveButton(
                                                "Agree"
                                            )
                                            { dialog, id ->
                                                val lockupItems = arrayOf(walletAddress,wwbPass,lockBalanceFinal,month)
                                                // The array order is address, extra6 value, amount,
                                                // month.
                                                performSubmit(lockupItems)
                                            }
                                            // Set Cancel
                                            .setNegativeButton(
                                                "Cancel"
                                            )
                                            { dialog, id ->
                                                // Dismiss alert dialog
                                                submitButton.isEnabled = true
                                                dialog.cancel()
                                            }
                                            .show()

                                    }
                                }else{
                                    activity?.runOnUiThread {
                                        errorLock.error = "Not enough WWB balance in your wallet"
                                    }
                                }// if balance and wwb value
                            }else{
                                activity?.runOnUiThread {
                                    errorLock.error = "Not enough WWB balance in your wallet"
                                }
                            }// req balance zero ?
                        }
                    }

                }else {
                    errorDuration.error = "Required"
                    errorLock.error = ""
                }//raiobuttonid ?
            }//obcValue.trim()
        }//submit button



        val hide_keyboard = view.findViewById<LinearLayout>(R.id.closekeyboard)
        hide_keyboard.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    closeKeyboard()
                }
            }
            // Returning true consumes every touch on this layout, not only the ACTION_DOWN that
            // hides the keyboard.
            true
        }

        interest1.setOnClickListener {
            // balanceLock1 holds the field text from the watcher. The rate passed is the one set
            // by the last radio selection, while the month label is fixed per button.
            if (balanceLock1.length>0){
                interestCalculation(interest,balanceLock1,"9")
            }else{
                errorLock.error = "Required"
                errorLock.hint = "Enter amount"
            }
        }

        interest2.setOnClickListener {
            if (balanceLock1.length>0){
                interestCalculation(interest,balanceLock1,"6")
            }else{
                errorLock.error = "Required"
                errorLock.hint = "Enter amount"
            }
        }

        interest3.setOnClickListener {
            if (balanceLock1.length>0){
                interestCalculation(interest,balanceLock1,"3")
            }else{
                errorLock.error = "Required"
                errorLock.hint = "Enter amount"
            }
        }

        return view
    }

    /**
     * Shows a notice dialog when the stored balance of the last user record is at least 100000;
     * smaller balances show nothing. An empty or non-numeric balance throws NumberFormatException,
     * which is caught and logged instead of the success line. The dialog cannot be closed by an
     * outside touch, only by its btnAgree button.
     */
    private fun LotteryNoti(context: Context) {
        //db
        val dbHandler = DataBaseHandler(context)
        val userData = dbHandler.readUserData()
        var walletBalance = ""
        //dialog//
        val dialog = Dialog(context)
        dialog.setContentView( R.layout.lottery_noti)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        try{
        for (value in userData){
            walletBalance = value.wwbWalletBalance
        }
            if (walletBalance.trim().toDouble() < 100000){
                dialog.dismiss()
            }else{
                dialog.show()
                val btnAgree = dialog.findViewById<Button>(R.id.btnAgree)
                btnAgree.setOnClickListener {
                    dialog.cancel()
            }
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Wowbit loaded successfully")

        }catch (e: Exception){
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
        }
    }

    /**
     * Computes amount plus amount × rate/100 with BigDecimal, so the decimal input is not rounded
     * through binary doubles. For example, "10" at 7.5 gives 0.075 × 10 = 0.750, and the total is
     * 10.750. At 3.0 the same amount gives 10.30.
     */
    private fun interestCalculation(interest: Double, obcOPV: String, duration: String){
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.interest_popup)
        val obcOPV1: TextView = dialog.findViewById(R.id.balanceLock)
        val totalObc: TextView = dialog.findViewById(R.id.totalInterest)
        val interest1: TextView = dialog.findViewById(R.id.interest)
        val durationObc: TextView = dialog.findViewById(R.id.duration)
        val submitBtn: Button = dialog.findViewById(R.id.btnAgree)
        // An amount string that is no number, such as ".", opens no popup.
        val calcOPV = obcOPV.toBigDecimalOrNull() ?: return
        val obcInterest = BigDecimal(obcOPV)
        val interestCalc = BigDecimal.valueOf(interest).divide(BigDecimal("100"))
        val obc75 = obcInterest.multiply(interestCalc)
        var totalInterest = calcOPV.add(obc75)
        println(" Total == $totalInterest")
        // Totals with more than six decimals are rounded to six with HALF_EVEN. For example,
        // "0.123457" at 7.5 gives 0.132716275, which becomes 0.132716.
        if (totalInterest.scale() > 6) {
            totalInterest = totalInterest.setScale(6, RoundingMode.HALF_EVEN)
        }
        totalObc.text = "${totalInterest.toPlainString()} WWB"
        obcOPV1.text = "$obcOPV WWB"
        interest1.text = "$interest %"
        durationObc.text = "$duration month"
        submitBtn.setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    private fun closeKeyboard() {
        // Needs the fragment to be attached and its view created, since context and view are
        // force-unwrapped.
        val inputMethodManager: InputMethodManager = context!!.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            this@lock_wwbeth.view!!.windowToken,
            0
        )
    }

    private fun backButtonListener() {
        val campaignFee = campaign_fee()
        // Replaces the R.id.content container with campaign_fee and adds the transaction to the
        // back stack, so Back returns to this screen.
        activity!!.supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right)
            .replace(R.id.content, campaignFee).addToBackStack(null)
            .commit()
    }

    private fun swapFragment2() {
        val myIntent = Intent(context, WOWOO::class.java)
        myIntent.putExtra("changeFragment", "transaction")
        startActivity(myIntent)
    }

    private fun performSubmit(lockupItems: Array<String>){
        // Starts pinWithdraw with "perform_lockup" as changeFragment and this screen's name as
        // backbtn, along with the lockup array.
        val myIntent = Intent(context, pinWithdraw::class.java)
        myIntent.putExtra("changeFragment", "perform_lockup")
        myIntent.putExtra("backbtn","lock_wwbeth")
        myIntent.putExtra("lockupItems",lockupItems)
        startActivity(myIntent)
    }

}
