/*
 * Shows the Bitcoin wallet screen. onCreateView inflates the bitcoin layout, takes the shared
 * socket from the SocketIO application and passes the stored user data to CommonLibrary's
 * defaultCheckingSystem and sellerNoti. btcWalletSetup then fills the address, balance and
 * pending-balance views from the local user record. Any exception during setup is written to the
 * log with a timestamp and does not stop the screen. The balance views are also kept in
 * companion-object fields, and onViewCreated fetches the clipboard service once the view exists.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Notification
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
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import io.socket.client.Socket
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Bitcoin : Fragment() {

    /**
     * Stays null until onViewCreated assigns it, which runs after onCreateView.
     */
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null

    private lateinit var socket: Socket
    lateinit var builder: Notification.Builder

    /**
     * Prefix for each log line: an eight-digit date, an underscore and a six-digit time, in the
     * device's locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.bitcoin, container, false)
        // Sits outside the try block, so a host activity that is not an AppCompatActivity, or an
        // application that is not SocketIO, throws ClassCastException here.
        val myApp = (activity as AppCompatActivity).application as SocketIO
        val dbHandler = DataBaseHandler(context!!)
        var userData = dbHandler.readUserData()

        val hindFont = Typeface.createFromAsset(context?.assets, "fonts/proximanovaregular.otf")

        val hindBold = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-SemiBold.ttf") // Hind font

        val addressCoin = view.findViewById(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView
        val txtCoinBalance = view.findViewById(R.id.coin_balance) as TextView
        val cardPHP = view.findViewById(R.id.cardList) as CardView
        val phpBalance = view.findViewById(R.id.unconfirm_balance) as TextView
        val tvunconfirmLabel = view.findViewById(R.id.unconfirm) as TextView

        // Must be assigned before sellerNoti receives it two lines below.
        socket = myApp.getmSocket()
        commonLib.defaultCheckingSystem(myApp, userData, context!!, activity!!)
        commonLib.sellerNoti(dbHandler, userData, socket)

        try {
            btcWalletSetup(userData, hindBold, hindFont, addressCoin, txtCoinBalance, cardPHP, phpBalance, tvunconfirmLabel,)
            // The companion fields point at the same views btcWalletSetup has just filled. They
            // are set only if btcWalletSetup does not throw.
            tvresult = view.findViewById(R.id.coin_balance) as TextView
            tvresultUn = view.findViewById(R.id.unconfirm_balance) as TextView
            tvresultUnLabel = view.findViewById(R.id.unconfirm) as TextView

            commonLib.appendLog(sdf.format(Date()).toString() + " - Bitcoin loaded successfully")
        } catch (e: Exception) {
            // The line number comes from the new Exception created here, not from where e was
            // thrown.
            commonLib.appendLog(
                sdf.format(Date())
                    .toString() + " - Line " + Exception().stackTrace[0].lineNumber
                        + " : " + javaClass.getSimpleName() + " " + e.message
            )
        }
        return view
    }

    /**
     * Reads the wallet fields from the user rows and sets typefaces and text. It chooses between
     * showing the pending-balance views or the address view.
     */
    private fun btcWalletSetup(userData: List<UserData>, hindBold: Typeface, hindFont: Typeface, addressCoin: TextView, txtCoinBalance: TextView, cardPHP: CardView, phpBalance: TextView, tvunconfirmLabel: TextView) {
        var walletAddress = ""
        var walletBalance = ""
        var pendingBalance = ""
        var decPending = BigDecimal.valueOf(0)
        var decActual = BigDecimal.valueOf(0)

        // If there are several rows, the last one wins. An empty list leaves all three strings
        // empty, so the block below is skipped.
        userData.forEach { user ->
            walletAddress = user.btcWalletAddress
            walletBalance = user.btcWalletBalance
            // The pending amount is read from the record's publicKey field.
            pendingBalance = user.publicKey
        }

        addressCoin.setTypeface(hindFont)
        txtCoinBalance.setTypeface(hindFont)

        // An empty address skips all text and visibility changes, and the views keep their layout
        // defaults.
        if (walletAddress != "") {
            addressCoin.setText(walletAddress)
            txtCoinBalance.setText(BigDecimal(commonLib.formatCoinDisplay8Decimal(walletBalance)).toPlainString() + " BTC")
            try {
                // Drops the first and last characters before parsing, e.g. "[0.25]" becomes 0.25.
                // Values shorter than three characters, or with non-numeric content, throw and
                // fall back to zero.
                decPending = BigDecimal(pendingBalance.substring(1,pendingBalance.length - 1))
            } catch (e: Exception) {
                decPending = BigDecimal.valueOf(0)
            }
            // decActual is never changed from zero, so this branch runs only for a positive
            // pending amount. In that case the address is hidden.
            if (decPending > decActual) {
                phpBalance.setText(BigDecimal(pendingBalance).toPlainString() + " BTC)")
                cardPHP.visibility = View.VISIBLE
                phpBalance.visibility = View.VISIBLE
                tvunconfirmLabel.visibility = View.VISIBLE
                addressCoin.visibility = View.GONE
            } else {
                cardPHP.visibility = View.VISIBLE
                phpBalance.visibility = View.GONE
                tvunconfirmLabel.visibility = View.GONE
                addressCoin.visibility = View.VISIBLE
            }
        }

        // A full turn pivoting on the view's own centre, repeating forever, with 2000 ms per turn.
        val rotate = RotateAnimation(
            0F,
            360F,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.repeatCount = Animation.INFINITE
        rotate.duration = 2000

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    }

    companion object {
        private const val ARG_PARAM = "myObject"

        @SuppressLint("StaticFieldLeak")
        var tvresult: TextView? = null
        @SuppressLint("StaticFieldLeak")
        var tvresultUn: TextView? = null
        @SuppressLint("StaticFieldLeak")
        var tvresultUnLabel: TextView? = null

        /**
         * Stores the given string in the arguments bundle under ARG_PARAM.
         */
        fun newInstance(myObject: String): Bitcoin {
            val fragment = Bitcoin()
            val bundle = Bundle()
            bundle.putString(ARG_PARAM, myObject)
            fragment.arguments = bundle

            return fragment
        }
    }
}
