/*
 * Shows the status of a swap application and lets the user start the swap. newInstance stores the
 * status string in the fragment arguments. onCreateView reads wallet data from DataBaseHandler,
 * fetches the GAS balance asynchronously and adjusts the screen for Pending, Approve or Reject.
 * The agree button sets a preference flag, fetches the NEO-side balance and, if the user chose the
 * fee option, checks for 0.001 GAS. It then passes that balance to sendWWBNep5Swap. The result
 * opens failedPopup or successPopup, whose dismissal either restarts WOWOO on the transaction
 * screen or replaces the content with the transaction fragment.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Notification
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import io.socket.client.Socket
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Meant to be created through newInstance; without arguments the price shows "0" and the agree
 * button is made invisible.
 */
class pending_wwbeth : Fragment() {

    lateinit var builder: Notification.Builder
    private lateinit var socket: Socket
    var commonLib:CommonLibrary = CommonLibrary()
    var sdf:SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Used for the GAS lookup, the NEO lookup and the swap call; each of its callbacks that
     * touches views first posts its work through runOnUiThread.
     */
    val neOfunction = NEOfunction()

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()
        val view = inflater.inflate(R.layout.pending_wwbeth, container, false)
        val io = activity!!.application as SocketIO
        val statetxt = view.findViewById<TextView>(R.id.textView3)
        val price = view.findViewById<TextView>(R.id.pricewwb)
        val agree = view.findViewById<Button>(R.id.btnAgree)
        val toolbar1 = view.findViewById<LinearLayout>(R.id.toolbar1)
        val add_btn = view.findViewById<ImageButton>(R.id.action_add)
        val txtConsent: TextView = view.findViewById(R.id.txtConsent1)
        val imageimportant: ImageView = view.findViewById(R.id.important)
        val balancegas = view.findViewById<TextView>(R.id.pricegas)
        val withfee = view.findViewById<RadioButton>(R.id.withfee)
        val nofee = view.findViewById<RadioButton>(R.id.nofee)
        val radiofee = view.findViewById<RadioGroup>(R.id.radiofee)

        val db3 = DataBaseHandler(context!!)
        val data = db3.readUserData()
        val myActivity = activity as WOWOO?
        myActivity!!.hidebnv()
        // These locals are captured by the listeners below, so values assigned later in callbacks
        // are what a later click sees.
        var neoAddress = ""
        var wwbBalance = ""
        var wwbFeePrivateKey = ""
        var gasBalance = ""
        var ethAddress = ""

        // Stays "0" unless the fee path sets it to "0.001"; it is never reset, so a later no-fee
        // click in the same view would send "0.001".
        var txampunt = "0"



        // If rud8 returns several rows, only the last row's extra8 is kept; with no rows the key
        // keeps its initial value.
        for (extraUserData in DataBaseHandler(context!!).rud8()) {
            wwbFeePrivateKey = extraUserData.extra8
        }

        // As with the key above, the last row read wins for all three wallet fields.
        for (userData in data) {
            neoAddress = userData.wwb2WalletAddress
            wwbBalance = userData.wwb2WalletBalance
            ethAddress = userData.wwbWalletAddress
        }

        socket = io.getmSocket()

        commonLib.defaultCheckingSystem(io,data,context!!,activity!!)
        commonLib.sellerNoti(db3, data, socket)


        // Any exception in the argument handling, including the !! checks, ends in the error
        // dialog rather than a crash.
        try {
            if(arguments != null){
                val mArg = arguments
                // A missing status string throws here and is handled by the catch below.
                val text2 = mArg!!.getString(ARG_PARAM)!!
                statetxt.setText(text2)
                price.setText(wwbBalance+" WWB")

                neOfunction.getBalanceGAS(neoAddress, activity!!) { result ->
                    activity?.runOnUiThread {
                        // An empty lookup result is shown and stored as zero GAS.
                        if (result != ""){
                            balancegas.setText(result+" GAS")
                            gasBalance = result
                        }else{
                            balancegas.setText("0 GAS")
                            gasBalance = "0"
                        }

                    }
                }

                // A status other than these three leaves the layout's default texts and images
                // unchanged.
                if (text2=="Pending"){
                    // A pending application cannot start a swap, because both the button and the
                    // fee choice are hidden.
                    agree.setVisibility(View.GONE)
                    radiofee.setVisibility(View.GONE)
                }else if(text2=="Approve"){
                    txtConsent.setText("Admin approved your application. Have a nice day")
                    imageimportant.setImageResource(R.drawable.checkedred);
                    statetxt.setTextColor(Color.rgb(5, 143, 15))
                }else if(text2=="Reject"){
                    txtConsent.setText("Your WWB address might be banned. Please contact Wowoo admin (admin@support.example) for any enquiry")
                    imageimportant.setImageResource(R.drawable.cancel2);
                    statetxt.setTextColor(Color.RED)
                }

            }else{
                price.setText("0")
                agree.setVisibility(View.INVISIBLE)
            }
        }catch (e: Exception){
            System.out.print(e)
            CommonLibrary().showErrorDialog(activity!!,"Error Occured","Error getting NEO at Pending WWBETH")
        }

        // Both choices set the agree button to the root view's visibility, so picking either one
        // reveals it; the fee decision itself is read from withfee.isChecked at click time.
        radiofee.setOnCheckedChangeListener{ radioGroup, checkedId ->
            when(checkedId){
                R.id.nofee ->{
                    agree.setVisibility(view.visibility)
                }
                R.id.withfee -> {
                    agree.setVisibility(view.visibility)
                }
            }
        }

        agree.setOnClickListener {
            // Disabled to block repeat submissions; only the two snackbar paths enable it again,
            // and the popup paths leave the screen instead.
            agree.isEnabled = false
            // The flag is written before any balance check, so it is set even when the swap is
            // refused for low balance.
            writeSwapPref()
            neOfunction.getBalanceNEO(neoAddress, context!!) { result ->
                activity?.runOnUiThread {
                    // An empty result or exactly "0" counts as nothing to swap.
                    if (result != "" && result != "0") {
                        if (withfee.isChecked){
                            // A fee of 0.001 GAS needs to be covered by the GAS balance
                            if ((gasBalance.toDoubleOrNull() ?: 0.0) >= 0.001) {
                                // Double.toString gives "0.001", the fee amount passed to the swap
                                // call.
                                txampunt = 0.001.toString()
                                neOfunction.sendWWBNep5Swap(context!!, wwbFeePrivateKey, result, ethAddress, txampunt) { result ->
                                    if (result == "Invalid Private Key") {
                                        failedPopup(
                                            "Failed",
                                            "Something went wrong while processing transaction. " +
                                                    "Please contact Wowoo Portal Administrator."
                                        )
                                    } else {
                                        // A result containing a space is treated as an error
                                        // message; a result without a space is shown in the
                                        // success dialog.
                                        if (result.contains(" ")) {
                                            failedPopup("Failed", result)
                                        } else {
                                            successPopup("Successful", result)
                                        }
                                    }
                                }
                            }else {
                                showSnackBar("Sorry! Not enough GAS balance for transaction fee. Require minimum 0.001 GAS. " +
                                        "Please try again.")
                                agree.isEnabled = true
                            }
                        }else{
                            // The no-fee path passes txampunt as it stands, normally "0".
                            neOfunction.sendWWBNep5Swap(context!!, wwbFeePrivateKey, result, ethAddress, txampunt) { result ->
                                if (result == "Invalid Private Key") {
                                    failedPopup(
                                        "Failed",
                                        "Something went wrong while processing transaction. " +
                                                "Please contact Wowoo Portal Administrator."
                                    )
                                } else {
                                    if (result.contains(" ")) {
                                        failedPopup("Failed", result)
                                    } else {
                                        successPopup("Successful", result)
                                    }
                                }
                            }
                        }


                    } else {
                        showSnackBar("Sorry! Not enough WWB balance. Please try again.")
                        agree.isEnabled = true
                    }
                }
            }
        }

        add_btn.setOnClickListener {
            backButtonListener()
        }

        return view
    }

    /**
     * Sets isSwapSubmitted to true in the default shared preferences; apply queues the write and
     * commit writes it synchronously.
     */
    internal fun writeSwapPref(){
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPref.edit()
        editor.putBoolean("isSwapSubmitted", true)
        editor.apply()
        editor.commit()
    }

    /**
     * Called from the swap callback, so the dialog is built on the UI thread. Dialog.cancel runs
     * the cancel listener, so OK, back and outside taps all restart WOWOO with changeFragment set
     * to "transaction".
     */
    internal fun failedPopup(result:String, txtMsg:String){
        activity?.runOnUiThread {
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.dialog_box)
            val img = dialog.findViewById(R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(R.id.result) as TextView
            val message = dialog.findViewById(R.id.message) as TextView
            img.setImageResource(R.drawable.cancel2)
            resultText.setText(result)
            message.setText(txtMsg)
            val btnOk = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
            btnOk.setOnClickListener{
                dialog.cancel()
            }
            dialog.setOnCancelListener {
                val myIntent = Intent(context, WOWOO::class.java)
                myIntent.putExtra("changeFragment", "transaction")
                startActivity(myIntent)
            }
            dialog.show()
        }
    }

    /**
     * Same dialog layout as failedPopup but with the success image; every way of dismissing it
     * leads to swapFragment2.
     */
    internal fun successPopup(result:String, txtMsg:String){
        activity?.runOnUiThread {
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.dialog_box)
            val img = dialog.findViewById(R.id.resultImage) as ImageView
            val resultText = dialog.findViewById(R.id.result) as TextView
            val message = dialog.findViewById(R.id.message) as TextView
            img.setImageResource(R.drawable.checked2red)
            resultText.setText(result)
            message.setText(txtMsg)
            val btnOk = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
            btnOk.setOnClickListener{
                dialog.cancel()
            }
            dialog.setOnCancelListener {
                swapFragment2()
            }
            dialog.show()
        }
    }

    /**
     * Removes this fragment from the activity without adding it to the back stack, then selects
     * the account tab in the bottom navigation.
     */
    private fun backButtonListener(){
        val transaction = activity!!.getSupportFragmentManager().beginTransaction()
        transaction.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right);
        transaction.remove(this)
        transaction.commit()
        var btm : BottomNavigationView = (activity as WOWOO).findViewById(com.solrelix.obc.WOWOO.R.id.navigation)
        btm.selectedItemId =R.id.navigation_account
    }

    /**
     * Puts a new transaction fragment in R.id.content; the local is named transaction2 because the
     * name transaction is reused for the FragmentTransaction.
     */
    internal fun swapFragment2(){
        val transaction2  = transaction()
        val transaction = activity!!.getSupportFragmentManager().beginTransaction()
        transaction.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right);
        transaction.replace(R.id.content, transaction2)
        // Adding to the back stack lets the back button bring this screen back.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    internal fun showSnackBar(s:String){
        // Requires the fragment's view to exist, so it may only be called while the view is
        // created; the snackbar anchors to the user_consent layout.
        val layout = view!!.findViewById<RelativeLayout>(R.id.user_consent)
        val snackbar =
            Snackbar.make(layout, s, Snackbar.LENGTH_LONG)

        // Changing snackbar background color
        snackbar.getView().setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                R.color.black
            )
        )
        snackbar.show()
    }

    companion object {
        private val ARG_PARAM = "myObject"
        /**
         * The status passed here is read in onCreateView and compared with "Pending", "Approve"
         * and "Reject".
         */
        fun newInstance(status:String): pending_wwbeth {
            val fragment = pending_wwbeth()
            val bundle = Bundle()
            bundle.putString(ARG_PARAM, status)
            fragment.setArguments(bundle)
            return fragment
        }
    }

}
