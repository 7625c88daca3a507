/*
 * Shows the user's WWX wallet balance and address in a fragment. onCreateView gets the shared
 * socket from the SocketIO application, runs commonLib's default check and seller notification
 * with the stored user data, then inflates the layout. onViewCreated repeats those calls and fills
 * the balance and address views from the last stored user record. Any exception in onViewCreated
 * is caught and written through commonLib.appendLog with a timestamp from sdf.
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

class Wowooex : Fragment() {

    companion object {

        private const val ARG_PARAM = "myObject"

        /**
         * Holds the balance TextView in the companion, so it is shared by all instances and
         * reachable without a fragment reference; it keeps whichever view was assigned last.
         */
        @SuppressLint("StaticFieldLeak")
        var tvresultE: TextView? = null

        /**
         * Builds the fragment with myObject stored in its arguments Bundle under ARG_PARAM, so the
         * value travels with the fragment when the framework re-creates it.
         */
        fun newInstance(myObject: String): Wowooex {
            val fragment = Wowooex()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }

    private var myClip: ClipData? = null
    private var myClipboard: ClipboardManager? = null
    private lateinit var socket: Socket
    /**
     * Timestamp prefix for log lines: an eight-digit date, an underscore, then a six-digit time,
     * in the device locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,): View? {
        // Requires the host to be an AppCompatActivity whose application is a SocketIO; otherwise
        // the cast throws here, outside any try.
        val app = (activity as AppCompatActivity).application as SocketIO
        var dbHandler = DataBaseHandler(activity!!)
        var userData = dbHandler.readUserData()
        // socket must be assigned before sellerNoti, which receives it.
        socket = app.getmSocket()
        //Add default checking
        commonLib.defaultCheckingSystem(app, userData, context!!, activity!!)
        //Run Seller Notification
        commonLib.sellerNoti(dbHandler, userData, socket)

        return inflater.inflate(R.layout.les, container, false)
    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View,savedInstanceState: Bundle?,) {


        try {
            val app = (activity as AppCompatActivity).application as SocketIO
            var dbHandler = DataBaseHandler(activity!!)

            var userData = dbHandler.readUserData()
            val coin_balance = view.findViewById<View>(R.id.coin_balance) as TextView
            val txtCoinAddress = view.findViewById<View>(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView


            var walletAdr: String = ""
            var walletBal: String = ""
            val face: Typeface =
                Typeface.createFromAsset(context?.assets, "fonts/proximanovaregular.otf")
            val face1: Typeface =
                Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-SemiBold.ttf")

            socket = app.getmSocket()
            //Add default checking
            commonLib.defaultCheckingSystem(app, userData, context!!, activity!!)
            //Run Seller Notification
            commonLib.sellerNoti(dbHandler, userData, socket)

            // Each pass overwrites both values, so the last record wins; with no records both stay
            // empty strings.
            for (data in userData) {
                walletAdr = data.wwxWalletAddress
                walletBal = data.wwxWalletBalance
            }
            if (walletAdr == "" && walletBal == "") {
            }

            //code to set the animation for the amount
            val rotate = RotateAnimation(0f,
                360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.repeatCount = Animation.INFINITE
            rotate.duration = 2000

            tvresultE = view.findViewById<View>(R.id.coin_balance) as TextView
            myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?


            coin_balance.typeface = face
            txtCoinAddress.typeface = face
            // BigDecimal throws NumberFormatException if the formatted text is not numeric; the
            // catch below logs it and the views keep their layout text. toPlainString avoids
            // scientific notation, so 1E-8 shows as 0.00000001 WWX.
            var resultDisplay = commonLib.formatCoinDisplay8Decimal(walletBal)
            coin_balance.text = "${BigDecimal(resultDisplay).toPlainString()} WWX"
            txtCoinAddress.text = walletAdr

            commonLib.appendLog("${sdf.format(Date())} - Successfully Wowoo Exchange onViewCreated operation")
        } catch (e: Exception) {
            // The line number comes from a new Exception created in this statement, so it is this
            // log line's number; e.message carries the original failure text.
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

}
