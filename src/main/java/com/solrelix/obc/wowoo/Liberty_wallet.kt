/*
 * Shows the LES wallet's balance and address, read from the local user database, in a fragment.
 * Both onCreateView and onViewCreated read the user rows and the application socket and pass them
 * to CommonLibrary's defaultCheckingSystem and sellerNoti, so both calls run twice each time a
 * view is created. onViewCreated takes the address and balance from the user rows, formats the
 * balance to eight decimals and shows it as plain decimal text followed by the coin code. It also
 * publishes the balance TextView through the companion's tvresultE. Any exception during that
 * setup is caught and written to the app log.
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

/**
 * A simple [Fragment] subclass.
 * Use the [Liberty_wallet.newInstance] factory method to
 * create an instance of this fragment.
 */
class Liberty_wallet : Fragment() {
    var commonLib = CommonLibrary()
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null
    /**
     * Timestamp prefix for every log line this fragment writes, using the device's default locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Set in onCreateView before any use and set again in onViewCreated.
     */
    private lateinit var socket: Socket
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val myApp = (activity as AppCompatActivity).application as SocketIO

        // The activity!! calls throw if the fragment is not attached; unlike onViewCreated,
        // nothing here catches that.
        val mHandler = DataBaseHandler(activity!!)
        var data = mHandler.readUserData()
        socket = myApp.getmSocket()

        commonLib.defaultCheckingSystem(myApp,data,context!!,activity!!)
        commonLib.sellerNoti(mHandler,data,socket!!)
        return inflater.inflate(R.layout.les_wallet, container, false)
    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // Throws ClassCastException if the host is not an AppCompatActivity or its application
            // is not SocketIO; the catch below logs it.
            val myApp = (activity as AppCompatActivity).application as SocketIO
            val mHandler = DataBaseHandler(activity!!)
            val data = mHandler.readUserData()
            var walletCheckAddress = ""
            var walletCheckBalance = ""
            val tv = view.findViewById<TextView>(R.id.coin_balance)
            val coinAddress = view.findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_coin_address)
            var coinName = ""
            coinName = "LES"
            val myFont = Typeface.createFromAsset(
                context?.assets,
                "fonts/HindSiliguri-Regular.ttf"
            )
            val myFont2 = Typeface.createFromAsset(
                context?.assets,
                "fonts/HindSiliguri-SemiBold.ttf"
            )
            val textViewName = view.findViewById<TextView>(R.id.textViewName)
            val lbl_balance = view.findViewById<TextView>(R.id.lbl_balance)
            socket = myApp.getmSocket()

            commonLib.defaultCheckingSystem(myApp,data,context!!,activity!!)
            commonLib.sellerNoti(mHandler,data,socket!!)

            //Getting Les Coin Balance from the Database
            for (selectData in data) {
                // Each pass overwrites both values, so the last row read wins; with no rows both
                // stay empty.
                walletCheckAddress = selectData.lesWalletAddress
                walletCheckBalance = selectData.lesWalletBalance
            }
            if (walletCheckAddress == "") {
                walletCheckBalance == ""
            }
            val loadingAnimation = RotateAnimation(
                0F, 360F,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            loadingAnimation.repeatCount = Animation.INFINITE
            loadingAnimation.duration = 2000

            // Replaced on every view creation, so tvresultE refers to the balance view of the most
            // recently created instance.
            tvresultE = view.findViewById(R.id.coin_balance)
            myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            textViewName.typeface = myFont2

            lbl_balance.typeface = myFont
            tv.typeface = myFont
            coinAddress.setTypeface(myFont)

            var formatted_value: String = ""
            formatted_value = commonLib.formatCoinDisplay8Decimal(walletCheckBalance)
            // BigDecimal throws NumberFormatException on non-numeric text, which the catch logs;
            // toPlainString then drops exponent notation, so 1E-8 is shown as 0.00000001.
            val bd = BigDecimal(formatted_value)
            val plainString = bd.toPlainString()

            tv.text = "${plainString} ${coinName}"
            coinAddress.text = walletCheckAddress

            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully Liberty onViewCreated operation")
        }catch (e: Exception){
            // Logs the timestamp, a fixed location label and the exception message; the text views
            // keep whatever they held before the failure.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line 101 : Liberty.kt " + e.message)
        }
    }

    companion object {
        private val ARG_PARAM = "myObject"

        /**
         * Static, so it holds a view beyond this fragment's lifetime.
         */
        @SuppressLint("StaticFieldLeak")
        var tvresultE: TextView? = null
        /**
         * Puts the string into the arguments Bundle under ARG_PARAM, which Android keeps across
         * fragment re-creation.
         */
        fun newInstance(myObject: String): Liberty_wallet {
            val fragment = Liberty_wallet()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }
}
