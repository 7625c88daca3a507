/*
 * Shows one wallet's address and balance in a fragment, using the locally stored user rows.
 * onCreateView inflates the layout, gets the socket from the application object, passes the user
 * rows to the shared CommonLibrary checks, and then fills the views through wwbWalletSetup.
 * onViewCreated runs after that and only changes fonts. The balance view is also published through
 * a companion field. Failures while filling the views are caught and logged, not propagated.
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
import androidx.fragment.app.Fragment
import io.socket.client.Socket
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Wowbit : Fragment() {
    lateinit var builder: Notification.Builder

    /**
     * Formats the timestamp that prefixes both log lines: four-digit year, month, day, an
     * underscore, then 24-hour hours, minutes and seconds.
     */
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null
    private lateinit var socket: Socket

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView: View = inflater.inflate(R.layout.wowbit, container, false)
        // Throws ClassCastException unless the host activity is an AppCompatActivity whose
        // Application object is a SocketIO instance.
        val socketIO = (activity as AppCompatActivity).application as SocketIO
        // context!! and activity!! throw if the fragment is not attached when this runs.
        val db = DataBaseHandler(context!!)
        val userData = db.readUserData()

        socket = socketIO.getmSocket()
        commonLib.defaultCheckingSystem(socketIO, userData, context!!, activity!!)
        commonLib.sellerNoti(db, userData, socket)

        wwbWalletSetup(userData, rootView)

        return rootView
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        var tvresultW: TextView? = null
        private const val ARG_PARAM = "myObject"
        /**
         * Stores the string under ARG_PARAM in the fragment arguments, which the framework
         * restores if it recreates the fragment.
         */
        fun newInstance(myObject: String): Wowbit {
            val fragment = Wowbit()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    private fun wwbWalletSetup(userData: List<UserData>, rootView: View){
        try {
            var deviceID = ""
            var walletB = ""

            val walletAdd = rootView.findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView
            val coinBal = rootView.findViewById<TextView>(R.id.coin_balance) as TextView
            val animation1 = RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )

            // Each pass overwrites both values, so with several rows the last one wins; with no
            // rows both stay empty and the views keep their layout text.
            for (res in userData) {
                deviceID = res.wwbWalletAddress
                walletB = res.wwbWalletBalance
            }

            // Either value being non-empty is enough to fill both views.
            if (walletB != "" || deviceID != ""){
                walletAdd.text = deviceID

                val formattedBal = commonLib.formatCoinDisplay8Decimal(walletB)
                // Reparsing through BigDecimal and toPlainString keeps the text out of exponent
                // notation; a formatted string of 1E-8 would be shown as 0.00000001 WWB.
                val bigBal = BigDecimal(formattedBal)
                val strBal = bigBal.toPlainString()
                coinBal.text = "$strBal WWB"
            }

            animation1.repeatCount = Animation.INFINITE
            animation1.duration = 2000

            tvresultW = rootView.findViewById<TextView>(R.id.coin_balance) as TextView

            commonLib.appendLog("${sdf.format(Date())} - Wowbit loaded successfully")
        } catch (e: Exception) {
            // Any exception from the lookups, casts or BigDecimal parsing ends here, so
            // onCreateView still returns its view with whatever was set before the failure.
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val customFontRegular: Typeface =
            Typeface.createFromAsset(context?.assets, "fonts/proximanovaregular.otf")
        val customFontBold: Typeface =
            Typeface.createFromAsset(context?.assets, "fonts/proximanovaregular.otf")

        // These are non-null casts: if either id is missing from the layout this throws, and
        // unlike wwbWalletSetup nothing here catches it.
        val coinBal = view.findViewById<TextView>(R.id.coin_balance) as TextView
        val addressCoin = view.findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView

        coinBal.typeface = customFontRegular
        addressCoin.typeface = customFontRegular

    }
}
