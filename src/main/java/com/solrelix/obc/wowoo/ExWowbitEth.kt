/*
 * Shows the user's WWB/eth wallet address and balance, and lets them start a swap request that
 * goes on to the PIN screen. onCreateView reads the stored user rows and takes the socket from the
 * application object. It then runs the shared checks, fills the wallet views through
 * wwbWalletSetup and sets up three listeners. Tapping submit checks the amount, shows a loading
 * layout, waits three seconds and then asks for confirmation. On Agree it builds an eleven-slot
 * string array and passes it to performSubmit, which opens pinWithdraw. The action_add button
 * removes this fragment and selects the account tab, and touching the closekeyboard layout hides
 * the soft keyboard.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout

import io.socket.client.Socket

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExWowbitEth : Fragment() {

    lateinit var builder: Notification.Builder

    private lateinit var socket: Socket

    var commonLib = CommonLibrary()

    /**
     * Formats the timestamp at the start of every appendLog entry as year, month and day, an
     * underscore, then hours, minutes and seconds, in the device locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.ex_wowbit_eth, container, false)
        val mSocketIO: SocketIO = (activity as AppCompatActivity).application as SocketIO
        val db = DataBaseHandler(context!!)
        (activity as WOWOO).hidebnv()
        val userData = db.readUserData()
        // The socket must be assigned before sellerNoti below, which receives it; reading the
        // lateinit field any earlier would throw UninitializedPropertyAccessException.
        socket = mSocketIO.getmSocket()
        commonLib.defaultCheckingSystem(mSocketIO,userData, context!!, activity!!)
        commonLib.sellerNoti(db,userData, socket)
        // Runs before the listeners are set, so the wwbeth field already holds the balance that
        // the submit handler reads.
        wwbWalletSetup(userData, view)

        val addBtn = view.findViewById<ImageButton>(R.id.action_add)
        val convertNum = view.findViewById<TextView>(R.id.wwbeth)
        val swapButton = view.findViewById<Button>(R.id.btnSubmit1)
        val errToast = view.findViewById<TextInputLayout>(R.id.errorwwbneo)

        swapButton.setOnClickListener {
            val loading = view.findViewById<LinearLayout>(R.id.layoutloading)
            try {
                // Text that is not a number, an empty field included, throws NumberFormatException
                // here; the catch below only logs it, and nothing appears on errToast.
                val num = convertNum.text.toString().trim().toDouble()
                // Only a value that parses to exactly zero is rejected, so "0.00" shows the error,
                // while any other parsed value goes on to the dialog.
                if (num == 0.toDouble()) {
                    errToast.error = "Cannot convert with 0 balance"
                } else {

                    loading.visibility = View.VISIBLE

                    // The no-argument Handler posts to the calling thread's looper, here the main
                    // thread, so the dialog appears three seconds after the tap; if the fragment
                    // has no activity by then, the safe call skips the dialog.
                    Handler().postDelayed({
                            activity?.runOnUiThread {
                                val builder = AlertDialog.Builder(requireActivity())
                                    .setTitle("Are you sure you want to continue your transaction?")
                                // The BigDecimal constructor keeps the digits and scale of the
                                // text, so "12.50" stays "12.50" in the dialog message.
                                val amount = BigDecimal(convertNum.text.toString()).toString()
                                builder.setMessage(
                                    Html.fromHtml("Balance : <b>$amount WWB/neo</b><br>Convert to : <b>${convertNum.text.toString()} WWB/eth</b><br><br>"))
                                    .setPositiveButton("Agree") { _, _ ->

                                        val swapList = arrayOf("","","", "", "", "", "", "", "", "", "")
                                        // Milliseconds since the epoch, as text, give each
                                        // confirmed swap its transaction number.
                                        val transactionNumber = System.currentTimeMillis().toString()

                                        var wwbAddress = ""
                                        var wwbEthAddress = ""
                                        // With several user rows, the addresses from the last row
                                        // are the ones used.
                                        for(data in userData){
                                            wwbAddress = data.wwbWalletAddress
                                            wwbEthAddress = data.wwb2WalletAddress
                                        }

                                        // Slot layout passed on to pinWithdraw: slots 0 and 1 hold
                                        // the WWB source address, 2 the amount, 3 the WWB/eth
                                        // address, 4 the status, 5 the type, 6 the transaction
                                        // number and 7 the player id; slots 8 to 10 stay empty.
                                        swapList[0] = wwbAddress
                                        swapList[1] = wwbAddress
                                        // toPlainString writes the amount without an exponent, so
                                        // text such as "1E+2" becomes "100".
                                        swapList[2] = BigDecimal(convertNum.text.toString()).toPlainString()
                                        swapList[3] = wwbEthAddress
                                        swapList[4] = "Pending"
                                        swapList[5] = "swap"
                                        swapList[6] = transactionNumber
                                        swapList[7] = commonLib.getPlayerId()
                                        swapList[8] = ""
                                        swapList[9] = ""
                                        swapList[10] = ""

                                        // Agree leaves the loading layout visible while
                                        // pinWithdraw opens; only Cancel hides it again.
                                        performSubmit(swapList)
                                    }
                                    .setNegativeButton("Cancel") { dialog, _ ->
                                        loading.visibility = View.GONE
                                        dialog.cancel()
                                    }
                                    .show()
                            }
                    }, 3000)
                }
                // Logged once the tap is handled, whether the error was shown or the dialog was
                // scheduled; the delayed dialog code runs later, outside this try.
                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully onCreateView operation")
            }catch (e:Exception){
                commonLib.appendLog(sdf.format(Date())
                    .toString() + " - Line " + Exception().stackTrace[0].lineNumber
                        + " : " + this.javaClass.simpleName + " " + e.message)
            }
        }

        addBtn.setOnClickListener {
            backButtonListener()
        }

        // Returning true consumes every touch on this layout; the keyboard is hidden only on
        // ACTION_DOWN.
        view.findViewById<LinearLayout>(R.id.closekeyboard).setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                closeKeyboard()
            }
            true
        }

        return view
    }

    internal fun performSubmit(swapList : Array<String>) {

        // performSubmit only builds and starts the intent; the array reaches pinWithdraw as a
        // String[] extra under the key swapList, so the receiver depends on the slot order set
        // above.
        val pinActivity = Intent(context, pinWithdraw::class.java)
        pinActivity.putExtra("changeFragment", "pendingwwbeth")
        pinActivity.putExtra("backbtn", "ExWowbitEth")
        pinActivity.putExtra("swapList", swapList)
        startActivity(pinActivity)
    }

    companion object {

        /**
         * The arguments bundle is left empty; this fragment takes all of its data from
         * DataBaseHandler in onCreateView.
         */
        fun newInstance(): ExWowbitEth {
            val fragment = ExWowbitEth()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    private fun wwbWalletSetup(userData : MutableList<UserData>, view: View){
        try{
            var wwbWalletAdd = ""
            var wwbWalletBal = ""
            val addressTxt = view.findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_coin_address)
            val coinBal = view.findViewById<TextView>(R.id.coin_balance)
            val convertNum = view.findViewById<TextView>(R.id.wwbeth)
            // Rotation animate object
            val rotateAnimation = RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )

            // Keeps the WWB/eth address and balance from the last row; an empty list leaves both
            // as empty strings.
            for (data in userData) {
                wwbWalletAdd = data.wwb2WalletAddress
                wwbWalletBal = data.wwb2WalletBalance
            }
            // Runs if either value is set. An address with an empty balance makes BigDecimal("")
            // throw NumberFormatException, so the address is shown, the balance views keep their
            // layout text, and the catch logs the error.
            if(wwbWalletBal != "" || wwbWalletAdd != ""){
                addressTxt.text = wwbWalletAdd
                // A stored balance of "0.5000" shows as "0.5000 WWB" and fills wwbeth with
                // "0.5000", because the scale is kept.
                coinBal.text = BigDecimal(wwbWalletBal).toPlainString()+" WWB"
                convertNum.text = BigDecimal(wwbWalletBal).toPlainString()
            }

            // Apply rotate animation
            rotateAnimation.repeatCount = Animation.INFINITE
            rotateAnimation.duration = 2000
            // Hands coinBal to Wowbit.tvresultW; this line is reached only if nothing above threw.
            Wowbit.tvresultW = coinBal
            commonLib.appendLog(sdf.format(Date())
                .toString() + " - Wowbit loaded successfully")
        }catch(e:Exception){
            commonLib.appendLog(sdf.format(Date())
                .toString() + " - Line " + Exception().stackTrace[0].lineNumber
                    + " : " + this.javaClass.simpleName + " " + e.message)
        }
    }

    private fun closeKeyboard() {
        val view = view
        // Uses the window token of the fragment's root view; both !! operators throw if the
        // fragment is detached or its view has been destroyed.
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    private fun backButtonListener(){
        (activity!!.supportFragmentManager.beginTransaction()).let{
            it.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right)
            it.remove(this)
            it.commit()
        }
        (activity as WOWOO).let { (it.findViewById(com.solrelix.obc.WOWOO.R.id.navigation) as BottomNavigationView).selectedItemId = R.id.navigation_account }
    }
}
