/*
 * Shows the LES wallet balance and address for the stored user. onCreateView runs the
 * CommonLibrary checks and seller notification with the application's socket, then inflates the
 * layout. onViewCreated reads the database again, repeats both calls and fills the balance and
 * address views. The balance view is kept in the static tvresultE for code outside the fragment.
 * Failures are logged and an error dialog is shown.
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

class Liberty : Fragment() {
    private var myClip: ClipData? = null
    private var myClipboard: ClipboardManager? = null
    private lateinit var socket: Socket
    var sdf:SimpleDateFormat=SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib:CommonLibrary=CommonLibrary()

    companion object {
        private val ARG_PARAM = "myObject"

        // Replaced on each onViewCreated; as a static field it keeps the view after the fragment's
        // view is gone.
        @SuppressLint("StaticFieldLeak")
        var tvresultE: TextView? = null
        fun newInstance(myObject: String): Liberty {
            val fragment = Liberty()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.setArguments(args)
            return fragment
        }


    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var socketIO= (activity as AppCompatActivity).application as SocketIO
        var dataBaseHandler: DataBaseHandler = DataBaseHandler(activity!!)
        var userDataList: List<UserData> = dataBaseHandler.readUserData()
        socket = socketIO.getmSocket()

        commonLib.defaultCheckingSystem(socketIO,userDataList,context!!,activity!!)
        // Runs before the layout is inflated. An exception from either call here is not caught, so
        // it stops view creation.
        commonLib.sellerNoti(dataBaseHandler,userDataList,socket)

        var v: View = inflater.inflate(R.layout.les, container, false)
        return v
    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    try {
        var socketIO = (activity as AppCompatActivity).application as SocketIO
        var dataBaseHandler = DataBaseHandler(activity!!)
        var userDataList: List<UserData> = dataBaseHandler.readUserData()

        var coin_balance = view.findViewById(R.id.coin_balance) as TextView
        // This id is taken from the com.solrelix.obc.WOWOO R class, not from the R class in this
        // package.
        var txt_coin_address = view.findViewById(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView

        var bitcoinAddress = ""
        var coinBalance = ""

        socket = socketIO.getmSocket()
        val fontSemibold = Typeface.createFromAsset(
                context?.assets,"fonts/proximanovaregular.otf")
        val fontRegular = Typeface.createFromAsset(
                context?.assets,"fonts/HindSiliguri-SemiBold.ttf")
        commonLib.defaultCheckingSystem(socketIO,userDataList,context!!,activity!!)
        commonLib.sellerNoti(dataBaseHandler,userDataList,socket)

        // With several rows the last one wins. With none, both strings keep their initial values.
        for (data in userDataList) {
            bitcoinAddress = data.lesWalletAddress
            coinBalance = data.lesWalletBalance
        }
        val animation = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        // A repeat count of -1 is Animation.INFINITE, which gives one full turn about the centre
        // every 2000 ms.
        animation.setRepeatCount(-1)
        animation.setDuration(2000)
        tvresultE = view.findViewById(R.id.coin_balance) as TextView
        myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?


        coin_balance.setTypeface(fontSemibold)
        txt_coin_address.setTypeface(fontSemibold)
        // The string is normalized to eight decimals before parsing. A non-numeric result makes
        // BigDecimal throw, and the catch then shows the dialog.
        coinBalance = commonLib.formatCoinDisplay8Decimal(coinBalance)
        var gcai3 = BigDecimal(coinBalance)
        // toPlainString keeps the value out of exponent form, and the LES unit is then appended.
        coin_balance.text = "" +gcai3.toPlainString()+" LES"
        txt_coin_address.text = bitcoinAddress
        commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully Liberty onViewCreated operation")
    } catch (e: Exception) {
        // The logged line number is where this new Exception is constructed, not where e was
        // thrown.
        commonLib.appendLog(sdf.format(Date()).toString() + " - Line "+Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
        // context!! throws if the fragment is detached when this runs.
        commonLib.showErrorDialog(context!!, "Error Occured", "Liberty onViewCreated operation failed" )
    }
    }
}
