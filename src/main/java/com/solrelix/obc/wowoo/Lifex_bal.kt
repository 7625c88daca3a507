/*
 * Shows the stored wallet balance and address in a fragment. onCreateView inflates the layout,
 * takes the socket from the application object, passes the stored user rows to two common library
 * calls, then copies the last row's balance and address into text views with a custom font. Any
 * exception in that display step is written to the log rather than thrown; onViewCreated does
 * nothing.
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

class Lifex_bal : Fragment() {

    lateinit var builder: Notification.Builder

    private lateinit var socket: Socket

    /**
     * Timestamp pattern used only to prefix log lines; a time of 14:05:09 yields the suffix
     * _140509.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    //initialize common library
    var commonLib = CommonLibrary()

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.lifex_bal, container, false)

        //Connect SocketIO
        val app = (activity as AppCompatActivity).application as SocketIO

        //init
        var erc_address = ""
        var erc_balance = ""
        val userData: List<UserData>
        val db = DataBaseHandler(context!!)
        userData = db.readUserData()
        val Coindisplay = view.findViewById(R.id.coin_balance) as TextView
        val typeface = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-Regular.ttf")
        val addressCoin = view.findViewById(R.id.addressCoin) as TextView
        val WWB = view.findViewById(R.id.WWB) as TextView

        //get existing socket
        socket = app.getmSocket()

        //check socket is disconnected or not
        commonLib.defaultCheckingSystem(app, userData, context!!, activity!!)
        //Update seller notification badge
        commonLib.sellerNoti(db, userData, socket)

        // Kept in the companion object so the balance view can be reached without a fragment
        // instance; it is replaced each time the view is created.
        tvresult4 = view.findViewById(R.id.coin_balance) as TextView
        try {
            //wwb balance check
            for (cn in db.readUserData()) {
                //lifex
                erc_balance = commonLib.formatCoinDisplay(cn.lesWalletBalance)
                erc_address = cn.lesWalletAddress
            }

            //set type android view
            Coindisplay.typeface = typeface
            WWB.typeface = typeface
            addressCoin.typeface = typeface

            // An empty balance skips both text updates and leaves the layout's default text.
            // BigDecimal then prints the formatted value without exponent notation, e.g. 1.5E-7
            // becomes 0.00000015; a non-numeric string throws and ends in the catch block.
            if (erc_balance != "") {
                //LESWallet balance
                var afterPoint = BigDecimal(erc_balance)
                Coindisplay.text = afterPoint.toPlainString()

                //erc address
                addressCoin.text = erc_address
            }

            //Save log
            commonLib.appendLog(
                sdf.format(Date()).toString() + " - " + "Lifex loaded successfully"
            )

        } catch (e: Exception) {
            //save the logs
            commonLib.appendLog(
                sdf.format(Date()).toString() +
                        " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message
            )
        }
        return view
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {}

    companion object {
        private const val ARG_PARAM = "myObject"

        @SuppressLint("StaticFieldLeak")
        var tvresult4: TextView? = null
        /**
         * Stores myObject in the arguments bundle under ARG_PARAM so it is kept with the
         * fragment's arguments.
         */
        fun newInstance(myObject: String): Lifex_bal {
            val fragment = Lifex_bal()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }
}
