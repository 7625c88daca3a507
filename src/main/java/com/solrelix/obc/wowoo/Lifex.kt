/*
 * Shows the LFX coin balance and address in a fragment, taking both from the lesWalletAddress and
 * lesWalletBalance fields of the local user database. onCreateView and onViewCreated each read the
 * user rows and the application socket and pass them to CommonLibrary's defaultCheckingSystem and
 * sellerNoti. onViewCreated loads two asset fonts and formats the balance to eight decimals. It
 * then writes the balance with the LFX code, and the address, into the inflated les layout. The
 * companion exposes the balance view as tvresultE, and any failure during that setup is logged
 * rather than rethrown.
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
 * Use the [Lifex.newInstance] factory method to
 * create an instance of this fragment.
 */
class Lifex : Fragment() {

    companion object {
        private val ARG_PARAM = "myObject"

        /**
         * Static holder for the balance view, overwritten on every onViewCreated; lives beyond
         * this fragment.
         */
        @SuppressLint("StaticFieldLeak")
        var tvresultE: TextView? = null
        /**
         * Arguments survive fragment re-creation, unlike constructor parameters.
         */
        fun newInstance(myObject: String): Lifex {
            val fragment = Lifex()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }
    var commonLib = CommonLibrary()
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null
    /**
     * Assigned in onCreateView before use; the !! on it below never fires for a lateinit property.
     */
    private lateinit var socket: Socket

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val myApp = (activity as AppCompatActivity).application as SocketIO

        // Throws if the fragment is detached; there is no catch in this method.
        val mHandler = DataBaseHandler(activity!!)
        var data = mHandler.readUserData()
        socket = myApp.getmSocket()

        commonLib.defaultCheckingSystem(myApp,data,context!!,activity!!)
        commonLib.sellerNoti(mHandler,data,socket!!)

        // The view is inflated only after both CommonLibrary calls return.
        return inflater.inflate(R.layout.les, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            val myApp = (activity as AppCompatActivity).application as SocketIO
            val mHandler = DataBaseHandler(activity!!)
            val data = mHandler.readUserData()
            var walletLifexCheckAddress = ""
            var walletLifexCheckBalance = ""
            val tv = view.findViewById<TextView>(R.id.coin_balance)
            val coinAddress = view.findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_coin_address)
            var coinName = ""
            coinName = "LFX"
            // createFromAsset throws if the font file is missing, which sends control to the
            // catch.
            val myFont = Typeface.createFromAsset(context?.assets, "fonts/proximanovaregular.otf")
            val myFont2 = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-SemiBold.ttf")
            socket = myApp.getmSocket()

            commonLib.defaultCheckingSystem(myApp,data,context!!,activity!!)
            commonLib.sellerNoti(mHandler,data,socket!!)

            //Getting Les Coin Balance from the Database
            for (selectData in data) {
                // The last row read wins; with no rows both strings stay empty.
                walletLifexCheckAddress = selectData.lesWalletAddress
                walletLifexCheckBalance = selectData.lesWalletBalance
            }
            if (walletLifexCheckAddress == "") {
                walletLifexCheckBalance == ""
            }
            val loadingAnimation = RotateAnimation(
                0F, 360F,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            loadingAnimation.repeatCount = Animation.INFINITE
            loadingAnimation.duration = 2000

            tvresultE = view.findViewById(R.id.coin_balance)
            myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            tv.typeface = myFont
            coinAddress.setTypeface(myFont)

            var formatted_value: String = ""
            formatted_value = commonLib.formatCoinDisplay8Decimal(walletLifexCheckBalance)
            // BigDecimal rejects text that is not numeric, so a bad balance ends in the catch with
            // the views unfilled.
            val bd = BigDecimal(formatted_value)
            // Avoids scientific notation, so 0.00000001 is not shown as 1E-8.
            val plainString = bd.toPlainString()

            tv.text = "${plainString} ${coinName}"
            coinAddress.text = walletLifexCheckAddress

            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully Lifex onViewCreated operation")
        }catch (e: Exception){
            // The line number comes from a new Exception created here, so it reports this catch
            // line in onViewCreated, not where e was thrown.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber.toString() + " : " +this.javaClass.simpleName + " " + e.message)
        }
    }
}
