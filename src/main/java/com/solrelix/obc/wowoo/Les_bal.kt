/*
 * Shows the stored LES wallet balance and address. onCreateView inflates the layout, runs the
 * CommonLibrary checks with the application's SocketIO, reads user rows from DataBaseHandler and
 * fills the text views. The balance view is also published in the static tvresult3 so that code
 * outside the fragment can reach it. Failures while filling the views are logged, not rethrown.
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

class Les_bal : Fragment() {
    companion object {
        private val ARG_PARAM = "myObject"

        /**
         * Replaced on each onCreateView; as a static field it keeps that view after the fragment
         * is destroyed.
         */
        @SuppressLint("StaticFieldLeak")
        var tvresult3: TextView? = null
        /**
         * Stores myObject in the arguments Bundle under ARG_PARAM so it survives fragment
         * recreation.
         */
        fun newInstance(myObject: String): Les_bal {
            val fragment = Les_bal()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.setArguments(args)
            return fragment
        }
    }

    private var socket: Socket? = null
    lateinit var builder: Notification.Builder
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib: CommonLibrary = CommonLibrary()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.les_bal, container, false)

        val dataBaseHandler = DataBaseHandler(activity!!)
        val socketIO = (activity as AppCompatActivity).application as SocketIO
        val userDataList: List<UserData> = dataBaseHandler.readUserData()
        var bitcoinAddress = ""
        var coinBalance = ""

        var coin_balance = rootView.findViewById(R.id.coin_balance) as TextView
        val typefaface = Typeface.createFromAsset(
            context?.assets, "fonts/HindSiliguri-Regular.ttf"
        )
        var LES = rootView.findViewById(R.id.LES) as TextView
        var addressCoin = rootView.findViewById(R.id.addressCoin) as TextView

        socket = socketIO.getmSocket()
        commonLib.defaultCheckingSystem(socketIO,userDataList,context!!,activity!!)

        tvresult3 = rootView.findViewById(R.id.coin_balance) as TextView

        try {
            // Reads the table again instead of reusing userDataList, so with several rows the last
            // one wins. bitcoinAddress receives the formatted lesWalletBalance and coinBalance the
            // lesWalletAddress.
            for (data in dataBaseHandler.readUserData()) {
                bitcoinAddress = commonLib.formatCoinDisplay(data.lesWalletBalance)
                coinBalance = data.lesWalletAddress
            }
            coin_balance.typeface = typefaface
            LES.typeface = typefaface
            addressCoin.typeface = typefaface
            // The views are filled only when a balance was read. BigDecimal throws on a
            // non-numeric string, and that exception is handled by the catch below.
            if (bitcoinAddress != "") {
                var amount = BigDecimal(bitcoinAddress)
                // toPlainString avoids exponent form; for example, 1E-8 becomes 0.00000001.
                coin_balance.text = amount.toPlainString()
                addressCoin.text = coinBalance
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully Les_bal onViewCreated operation")
        }catch (e:Exception){
            // The logged line number is where this new Exception is constructed, not where e was
            // thrown.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }
}
