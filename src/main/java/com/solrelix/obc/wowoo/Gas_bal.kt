/*
 * Shows the gas wallet balance and address stored in the local user database, both in a bundled
 * font. onCreateView gets the socket from the application and runs the shared CommonLibrary checks
 * and seller notification for the user rows. It then copies the stored values into the views and
 * logs a timestamped line on success or failure. The balance view is also exposed through
 * tvresult1, and newInstance attaches a string argument bundle.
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Gas_bal : Fragment() {

    lateinit var builder: Notification.Builder
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    private lateinit var socket: Socket


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val mView = inflater.inflate(R.layout.gas_bal, container, false)

        // The host activity and its application are cast directly, so this throws unless they are
        // an AppCompatActivity and a SocketIO.
        val app = (activity as AppCompatActivity).application
        val socketAppIO = app as SocketIO

        val db : DataBaseHandler = DataBaseHandler(context!!)
        var txtCoinBalData:String = ""
        var addressCoin:String = ""
        val user = db.readUserData()

        val viewCoinBal = mView.findViewById(R.id.coin_balance) as TextView
        val fontBitcoin = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-Regular.ttf")
        val viewAddressCoin = mView.findViewById(R.id.addressCoin) as TextView

        // The socket must be assigned before sellerNoti receives it below; reading the lateinit
        // field earlier would throw.
        socket = socketAppIO.getmSocket()
        commonLib.defaultCheckingSystem(socketAppIO, user, context!!, activity!!)
        commonLib.sellerNoti(db, user, socket)

        // Points the companion field at the same balance view, so code outside this instance can
        // reach it.
        tvresult1 = mView.findViewById(R.id.coin_balance) as TextView

        try {
            val users = db.readUserData()
            // Each row overwrites both values, so the last row wins; with no rows both stay empty.
            for (ut in users){
                txtCoinBalData = ut.wwbgasWalletBalance
                addressCoin = ut.wwbgasWalletAddress
            }
            viewCoinBal.setTypeface(fontBitcoin)
            viewAddressCoin.setTypeface(fontBitcoin)

            // The address is written only with a non-empty balance, so an empty balance leaves
            // both views at their layout text.
            if(txtCoinBalData != "") {
                viewCoinBal.text = txtCoinBalData
                viewAddressCoin.text = addressCoin
            }

            commonLib.appendLog(sdf.format(Date()).toString() + " - onCreateView successfully")
        } catch(e:Exception){
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+ Exception().stackTrace[0].lineNumber + " : "+this.javaClass.simpleName +" "+e.message)
        }

        return mView
    }

    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }


    companion object {

        private val ARG_PARAM = "myObject"

        @SuppressLint("StaticFieldLeak")
        var tvresult1: TextView ?= null

        fun newInstance(myObject: String): Gas_bal {
            val fragment = Gas_bal()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }
}
