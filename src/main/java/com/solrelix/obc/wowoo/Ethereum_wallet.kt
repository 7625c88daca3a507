/*
 * Shows the signed-in user's Ethereum wallet address and balance, read from the local user table,
 * inside a fragment. onCreateView gets the shared socket from the application, runs the library's
 * connection check and seller notification, and inflates the layout. onViewCreated then repeats
 * that check, sets fonts, and fills the balance and address views. Every failure in onViewCreated
 * is caught and written to the app log instead of reaching the caller.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.socket.client.Socket
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Ethereum_wallet: Fragment() {
    /**
     * The yyyyMMdd_HHmmss pattern in the device locale prefixes each log line written below.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    private lateinit var socket: Socket
    var commonLib  = CommonLibrary()

    private var myClipboard : ClipboardManager? = null
    private var myClip: ClipData? = null
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any exception from here on, including a null activity or a missing view, skips the
        // remaining view updates and is logged by the catch block.
        try {
            val app: SocketIO = (activity as AppCompatActivity).application as SocketIO

            // The non-null assertion throws if the fragment is no longer attached to an activity.
            val handler = DataBaseHandler(activity!!)
            var getAllDatum: List<UserData> = handler.readUserData()

            val txtCoinBalance  = view.findViewById(R.id.coin_balance) as TextView
            val txtCoinAddress  = view.findViewById(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView
            var avlBnbBalance           = ""
            var walletBnbAddress        = ""
            val typeface: Typeface      = Typeface.createFromAsset(getContext()?.getAssets(), "fonts/HindSiliguri-Regular.ttf")
            val HindSiliguriBalance: Typeface      = Typeface.createFromAsset(getContext()?.getAssets(), "fonts/HindSiliguri-SemiBold.ttf")

            val TextViewName  = view.findViewById(R.id.textViewName) as TextView
            val lbl_balance = view.findViewById(R.id.lbl_balance) as TextView
            socket = app.getmSocket()
         //Socket Connect Checking Start
         commonLib.defaultCheckingSystem(app,getAllDatum, getContext()!!, activity!!)
         //Socket Connect Checking End

            commonLib.sellerNoti(handler,getAllDatum,socket)
            // Each record overwrites the previous values, so the last row wins; with no rows both
            // strings stay empty.
            for (data in getAllDatum) {
                walletBnbAddress = data.ethWalletAddress
                avlBnbBalance = data.ethWalletBalance
            }
            if(walletBnbAddress == ""){
                avlBnbBalance ==""
            }

            val rotate = RotateAnimation(
                0F, 360F,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.repeatCount = Animation.INFINITE // Repeat animation indefinitely
            rotate.duration = 2000
            // Kept in the companion object, this balance view reference stays reachable from other
            // code after this fragment's view is gone.
            tvresultE = view.findViewById(R.id.coin_balance) as TextView
            myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?




            TextViewName.typeface = HindSiliguriBalance
            lbl_balance.typeface = typeface
            txtCoinBalance.typeface = typeface
            txtCoinAddress.typeface = typeface

            // The balance goes through the library's 8-decimal formatting before parsing;
            // BigDecimal throws NumberFormatException on text it cannot parse, which the catch
            // logs.
            avlBnbBalance = commonLib.formatCoinDisplay8Decimal(avlBnbBalance)
            val bnbBalance = BigDecimal(avlBnbBalance)
            // toPlainString avoids exponent notation, so a value such as 1E-8 is shown as
            // 0.00000001 ETH.
            txtCoinBalance.text =  bnbBalance.toPlainString() + " ETH"

            txtCoinAddress.text = walletBnbAddress // Display the wallet address
            commonLib.appendLog(sdf.format(Date()).toString()+" - Successfully Ethereum onViewCreated operation")
        }catch (e: Exception){
            commonLib.appendLog(sdf.format(Date()).toString()+" - Line 101 : Ethereum.kt "+e.message)

        }


    }


    /**
     * Runs before onViewCreated, so the database read, connection check and seller notification
     * happen twice each time the view is created.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val app: SocketIO = (activity as AppCompatActivity).application as SocketIO
        val handler = DataBaseHandler(activity!!)
        val getAllDatum: List<UserData> = handler.readUserData()
        socket = app.getmSocket()

        //Socket Connect Checking Start
        commonLib.defaultCheckingSystem(app,getAllDatum, getContext()!!, activity!!)
        //Socket Connect Checking End

        commonLib.sellerNoti(handler,getAllDatum,socket)
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ethereum_wallet, container, false)
    }
    companion object {
        private const val ARG_PARAM = "myObject"

        @SuppressLint("StaticFieldLeak")
        var tvresultE: TextView? = null

        /**
         * Stores the given string in the arguments bundle under the "myObject" key before
         * returning the fragment.
         */
        fun newInstance(myObject: String): Ethereum_wallet {
            val frag = Ethereum_wallet()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            frag.arguments = args
            return frag
        }
    }
}
