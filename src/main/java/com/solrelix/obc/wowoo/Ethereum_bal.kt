/*
 * Fragment that fills the ether_bal layout with the stored Ethereum balance and address, doing all
 * of its work in onCreateView. It reads user data, takes the socket from the SocketIO application
 * and runs CommonLibrary's defaultCheckingSystem. It then formats the balance from the last
 * database row and writes it, with the address, into the views. The balance TextView is also kept
 * in the static tvresult2. Errors while reading and formatting are logged, and the inflated view
 * is returned either way.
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

private const val ARG_PARAM = "myObject"

class Ethereum_bal : Fragment() {
    private lateinit var socket: Socket
    lateinit var builder: Notification.Builder
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib: CommonLibrary = CommonLibrary()

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var db: DataBaseHandler? = null
        var bal = ""
        var address = ""
        var view = inflater.inflate(R.layout.ether_bal, container, false)

        val textView = view.findViewById(R.id.coin_balance) as TextView
        val textViewEth = view.findViewById(R.id.ETH) as TextView
        val font: Typeface =
            Typeface.createFromAsset(this@Ethereum_bal.context?.assets, "fonts/HindSiliguri-Regular.ttf")
        db = DataBaseHandler(this.activity!!)
        val addCoin = view.findViewById(R.id.addressCoin) as TextView
        // This cast is outside the try block, so a wrong activity or application type throws from
        // onCreateView instead of being logged.
        var application2 = (activity as AppCompatActivity).application as SocketIO
        // This first read feeds defaultCheckingSystem; the loop below reads the table again.
        var data = db.readUserData()
        socket = application2.getmSocket()
        commonLib.defaultCheckingSystem(application2, data, this@Ethereum_bal.context!!, this@Ethereum_bal.activity!!)

        tvresult2 = view.findViewById(R.id.coin_balance) as TextView
        try {
            // formatCoinDisplay runs on every row, but only the last row's balance and address are
            // kept. With no rows, bal stays empty and the views keep their layout text.
            for (row in db.readUserData()) {
                bal = commonLib.formatCoinDisplay(row.ethWalletBalance)
                address = row.ethWalletAddress

            }
            textView.typeface = font
            textViewEth.typeface = font
            addCoin.typeface = font

            // Only a non-empty formatted balance is shown, since BigDecimal("") would throw
            // NumberFormatException. Plain notation keeps small amounts as digits rather than
            // exponent form.
            if (bal != "") {
                bal = BigDecimal(bal).toPlainString()
                textView.setText(bal)
                addCoin.setText(address)
            }
            commonLib.appendLog("${sdf.format(Date())} - Successfully Ethereum_bal onViewCreated operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }

        return view
    }


    companion object {
        @SuppressLint("StaticFieldLeak")
        var tvresult2: TextView? = null

        /**
         * Factory that stores myObject in the arguments Bundle under ARG_PARAM, the same pattern
         * as Ethereum.newInstance.
         */
        fun newInstance(myObject: String): Ethereum_bal {
            return Ethereum_bal().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM, myObject)
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }
}
