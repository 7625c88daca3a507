/*
 * Shows the Bitcoin balance card. onCreateView inflates the bitcoin_bal layout, takes the shared
 * socket from the SocketIO application and passes the stored user data to CommonLibrary's
 * defaultCheckingSystem and sellerNoti. It then writes the formatted BTC balance and wallet
 * address from the local database. A failed balance parse shows a "Checking... BTC" placeholder,
 * and other errors are logged with a timestamp. The balance view is also exposed through the
 * companion field tvresult1.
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

class Bitcoin_bal : Fragment() {

    private lateinit var socket: Socket
    lateinit var builder: Notification.Builder

    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.bitcoin_bal, container, false)
        // Outside any try block, so a host whose activity or application has another type throws
        // ClassCastException here.
        val myApp = (activity as AppCompatActivity).application as SocketIO
        val dbHandler = DataBaseHandler(context!!)
        var walletBalance = ""
        var walletAddress = ""
        var userData = dbHandler.readUserData()
        val txtBTC = view.findViewById(R.id.coin_balance) as TextView
        val txtCoinName = view.findViewById(R.id.BTC) as TextView
        var hindFont = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-Regular.ttf") // Hind font
        val addressCoin = view.findViewById(R.id.addressCoin) as TextView

        socket = myApp.getmSocket()
        commonLib.defaultCheckingSystem(myApp, userData, context!!, activity!!)
        commonLib.sellerNoti(dbHandler, userData, socket)

        // Set before the try block, so tvresult1 points at the balance view even if a later step
        // fails.
        tvresult1 = view.findViewById(R.id.coin_balance) as TextView
        try {

            // Reads the rows again; the last row's values win. With no rows, both strings stay
            // empty.
            dbHandler.readUserData().forEach { user ->
                walletBalance = commonLib.formatCoinDisplay(user.btcWalletBalance)
                walletAddress = user.btcWalletAddress
            }

            txtBTC.setTypeface(hindFont)
            txtCoinName.setTypeface(hindFont)
            addressCoin.setTypeface(hindFont)

            try {
                // Formats the already-formatted balance again, then parses it as a BigDecimal.
                // toPlainString prints it without exponent notation. If parsing throws, the
                // address line is skipped and only the placeholder is shown.
                txtBTC.setText(BigDecimal(commonLib.formatCoinDisplay(walletBalance)).toPlainString())
                addressCoin.setText(walletAddress)
            } catch (e: Exception) {
                txtBTC.setText("Checking... " + "BTC")
            }

            commonLib.appendLog(sdf.format(Date()).toString() + " - Gas loaded successfully")
        } catch (e: Exception) {
            // The line number comes from the new Exception built here, not from where e was
            // thrown.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.getSimpleName() + " " + e.message)
        }

        return view
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    companion object {
        private const val ARG_PARAM = "myObject"

        @SuppressLint("StaticFieldLeak")
        var tvresult1: TextView? = null

        /**
         * Stores the given string in the arguments bundle under ARG_PARAM.
         */
        fun newInstance(myObject: String): Bitcoin_bal {
            val fragment = Bitcoin_bal()
            val bundle = Bundle()
            bundle.putString(ARG_PARAM, myObject)
            fragment.arguments = bundle
            return fragment
        }
    }
}
