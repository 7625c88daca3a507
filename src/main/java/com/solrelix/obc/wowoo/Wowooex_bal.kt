/*
 * Shows the WWX balance and wallet address in a fragment, doing all its work in onCreateView. It
 * gets the socket from the SocketIO application and runs commonLib's default check and seller
 * notification. It then reads the stored user records and fills the views with the last record's
 * formatted balance and address. Errors while filling the views are caught and logged with a
 * timestamp, and onViewCreated does nothing.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Notification
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import io.socket.client.Socket

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Wowooex_bal : Fragment() {


    private lateinit var socket: Socket
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    lateinit var builder: Notification.Builder

    companion object {

        private const val ARG_PARAM = "myObject"


        /**
         * Shares the balance TextView through the companion; it is reassigned each time
         * onCreateView runs.
         */
        @SuppressLint("StaticFieldLeak")
        var tvresult5: TextView? = null
        fun newInstance(myObject: String): Wowooex_bal {
            val fragment = Wowooex_bal()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?,): View? {

        val view = inflater.inflate(R.layout.wowooex_bal, container, false)

        val app = (activity as AppCompatActivity).application as SocketIO
        // Needs a non-null context, an AppCompatActivity host and a SocketIO application; these
        // steps run outside the try, so failures here are not logged.
        var dbHandler = DataBaseHandler(context!!)
        var resultDisplay = ""
        var walletAdr = ""
        var userData = dbHandler.readUserData()
        val coin_balance = view.findViewById<View>(R.id.coin_balance) as TextView
        val face =
            Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-Regular.ttf")
        val txtCoinAddress = view.findViewById<View>(R.id.addressCoin) as TextView
        val WWB = view.findViewById<View>(R.id.WWB) as TextView
        socket = app.getmSocket()
        //Add default checking
        commonLib.defaultCheckingSystem(app, userData, context!!, activity!!)
        //Run Seller Notification
        commonLib.sellerNoti(dbHandler, userData, socket)

        tvresult5 = view.findViewById<View>(R.id.coin_balance) as TextView
        try {
            //This is for WWX display balance
            val user = dbHandler.readUserData()
            for (data in user) {
                resultDisplay = commonLib.formatCoinDisplay(data.wwxWalletBalance)
                walletAdr = data.wwxWalletAddress
            }
            coin_balance.typeface = face
            WWB.typeface = face
            txtCoinAddress.typeface = face

            // An empty result leaves both views with their layout text; otherwise BigDecimal
            // throws on non-numeric text, which the catch logs. There is no " WWX" suffix here.
            if (resultDisplay != "") {
                coin_balance.text = "${BigDecimal(resultDisplay).toPlainString() }"
                txtCoinAddress.text = walletAdr
            }

            commonLib.appendLog("${sdf.format(Date())} - Wowwooex loaded successfully")

        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : " +
                    "${javaClass.simpleName} ${e.message}")
        }
        // Returns the view even when filling it failed, so the screen still appears.
        return view
    }
    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }
}
