/*
 * Shows the stored wallet balance and address in a home fragment. All the work happens in
 * onCreateView. It inflates the layout, runs the shared CommonLibrary checks with the socket from
 * the application object, and publishes the balance view through tvresult4. It then formats and
 * fills the views inside a try block that logs any failure.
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

class Wowbit_bal_home : Fragment() {

    lateinit var builder: Notification.Builder

    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    private lateinit var socket: Socket


    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView: View = inflater.inflate(R.layout.wowbit_bal, container, false)
        // Requires an AppCompatActivity host whose Application is a SocketIO; otherwise the cast
        // throws.
        val socketIO = (activity as AppCompatActivity).application as SocketIO
        val db = DataBaseHandler(context!!)
        var deviceID = ""
        var walletB = ""

        val userData = db.readUserData()
        val coinBal = rootView.findViewById<TextView>(R.id.coin_balance) as TextView
        val customFontRegular: Typeface =
            Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-Regular.ttf")
        val addressCoin = rootView.findViewById<TextView>(R.id.addressCoin) as TextView
        val tvWWB = rootView.findViewById<TextView>(R.id.WWB) as TextView

        //Socket
        socket = socketIO.getmSocket()
        commonLib.defaultCheckingSystem(socketIO, userData, context!!, activity!!)
        commonLib.sellerNoti(db, userData, socket)

        // Assigned before the try block, so the static field is set even if filling the views
        // fails later.
        tvresult4 = rootView.findViewById<TextView>(R.id.coin_balance) as TextView

        try {
            // Reads the rows again instead of reusing userData, and the last row wins; here
            // deviceID receives the formatted balance and walletB the address.
            for (res in db.readUserData()) {
                deviceID = commonLib.wwbFormatCoinDisplay(res.wwbWalletBalance)
                walletB = res.wwbWalletAddress
            }

            coinBal.typeface = customFontRegular
            tvWWB.typeface = customFontRegular
            addressCoin.typeface = customFontRegular


            // Only the balance decides whether anything is shown; an empty balance leaves both
            // views as inflated, even when an address exists.
            if (deviceID != "") {
                // toPlainString keeps the number out of exponent notation, giving 0.00000001
                // rather than 1E-8.
                coinBal.text = BigDecimal(deviceID).toPlainString()
                addressCoin.text = walletB
            }
            commonLib.appendLog("${sdf.format(Date())} - Wowbit loaded successfully")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }

        return rootView
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var tvresult4: TextView? = null
        private const val ARG_PARAM = "myObject"
        fun newInstance(myObject: String): Wowbit_bal_home {
            val fragment = Wowbit_bal_home()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

}
