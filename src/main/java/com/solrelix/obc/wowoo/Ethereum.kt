/*
 * Fragment that shows the stored Ethereum wallet balance and address. Both onCreateView and
 * onViewCreated read user data through DataBaseHandler and take the socket from the SocketIO
 * application. Each then passes them to CommonLibrary's defaultCheckingSystem and sellerNoti, so
 * those calls run twice per view creation. onViewCreated takes the address and balance from the
 * last row read and shows the balance as a plain decimal with an ETH suffix. It also stores the
 * balance TextView in the static tvresultE, and any exception there is written to the log instead
 * of propagating.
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

private const val ARG_PARAM = "myObject"

class Ethereum : Fragment() {
    private lateinit var socket: Socket
    /**
     * Timestamp prefix for log lines, written as date digits, an underscore and time digits in the
     * device locale.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null
    var commonLib: CommonLibrary = CommonLibrary()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This cast sits outside any try/catch, so a host that is not an AppCompatActivity, or an
        // application that is not SocketIO, throws ClassCastException out of onCreateView.
        var application = (activity as AppCompatActivity).application as SocketIO
        val context: Context = this.activity!!
        val db = DataBaseHandler(context)
        var data = db.readUserData()
        socket = application.getmSocket()
        commonLib.defaultCheckingSystem(application, data, this@Ethereum.context!!, this@Ethereum.activity!!)
        commonLib.sellerNoti(db, data, socket)
        return inflater.inflate(R.layout.ethereum, container, false)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var tvresultE: TextView? = null

        /**
         * Factory that puts myObject into the arguments Bundle under ARG_PARAM, which the fragment
         * framework keeps across recreation.
         */
        fun newInstance(myObject: String): Ethereum {
            return Ethereum().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM, myObject)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            var application = (activity as AppCompatActivity).application as SocketIO
            val context: Context = this.activity!!
            val db = DataBaseHandler(context)
            var data = db.readUserData()
            var bal = ""
            var address = ""
            val textView = view.findViewById(R.id.coin_balance) as TextView
            val font: Typeface =
                Typeface.createFromAsset(this@Ethereum.context?.assets, "fonts/proximanovaregular.otf")
            val font2: Typeface =
                Typeface.createFromAsset(this@Ethereum.context?.assets, "fonts/HindSiliguri-SemiBold.ttf")

            val copyWallet = view.findViewById(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView
            socket = application.getmSocket()
            commonLib.defaultCheckingSystem(application, data, this@Ethereum.context!!, this@Ethereum.activity!!)
            commonLib.sellerNoti(db, data, socket)

            // With several rows only the last row's values remain; with no rows both stay empty
            // strings.
            for (row in data) {
                address = row.ethWalletAddress
                bal = row.ethWalletBalance
            }
            if (address == "" && bal == "") {
            }
            // One full turn about the view's own centre (pivot 0.5, 0.5) every 2000 ms, repeating
            // indefinitely.
            val rotate = RotateAnimation(
                0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotate.repeatCount = Animation.INFINITE
            rotate.setDuration(2000)
            tvresultE = view.findViewById(R.id.coin_balance) as TextView
            myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            textView.typeface = font
            copyWallet.setTypeface(font)
            val s = commonLib.formatCoinDisplay8Decimal(bal)
            // toPlainString avoids scientific notation: a value of 0.00000001 prints as 0.00000001
            // rather than 1E-8.
            val b2 = BigDecimal(s).toPlainString()
            textView.setText("$b2 ETH")
            copyWallet.setText(address)
            commonLib.appendLog("${sdf.format(Date())} - Successfully Ethereum onViewCreated operation")
        } catch (e: Exception) {
            // The line number comes from a new Exception() created at this statement, while
            // e.message carries the text of the caught error.
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }
}
