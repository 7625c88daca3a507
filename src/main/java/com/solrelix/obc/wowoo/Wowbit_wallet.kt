/*
 * Shows the wallet address and the balance, with a WWB suffix, in a fragment built from stored
 * user rows. onCreateView inflates the layout, gets the socket from the application, runs the
 * shared CommonLibrary checks, and then calls wwbWalletSetup to fill the address and balance
 * views. onViewCreated runs next and sets the fonts. The balance view is also exposed through the
 * companion field tvresultW.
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.socket.client.Socket
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Wowbit_wallet : Fragment() {

    lateinit var builder: Notification.Builder

    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    private var myClipboard: ClipboardManager? = null
    private lateinit var socket: Socket
    private var myClip: ClipData? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView: View = inflater.inflate(R.layout.wowbit_wallet, container, false)
        // Throws unless the host is an AppCompatActivity whose Application is a SocketIO; the
        // context!! and activity!! below throw when the fragment is detached.
        val socketIO = (activity as AppCompatActivity).application as SocketIO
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
        fun newInstance(myObject: String): Wowbit_wallet {
            val fragment = Wowbit_wallet()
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

            // The last row wins; with no rows both strings stay empty and the if below is skipped.
            for (res in userData) {
                deviceID = res.wwbWalletAddress
                walletB = res.wwbWalletBalance
            }

            if (walletB != "" || deviceID != ""){
                walletAdd.text = deviceID

                //Coin Balance
                var formattedBal = commonLib.wwbFormatCoinDisplay(walletB)
                val bigBal = BigDecimal(formattedBal)
                formattedBal = bigBal.toPlainString()
                coinBal.text = "$formattedBal WWB"
            }

            tvresultW = rootView.findViewById<TextView>(R.id.coin_balance) as TextView

            commonLib.appendLog("${sdf.format(Date())} - Wowbit loaded successfully")
        } catch (e: Exception) {
            // Any failure from the lookups or the BigDecimal parsing is logged here, and
            // onCreateView still returns the view.
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val customFontRegular: Typeface = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-Regular.ttf")
        val customFontBold: Typeface = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-SemiBold.ttf")

        // Safe casts: a missing id gives null and the ?. assignments below skip that view, so a
        // layout without these labels does not crash.
        val lblName = view.findViewById<View>(R.id.textViewName) as? TextView
        val lblBalance = view.findViewById<View>(R.id.lbl_balance) as? TextView
        val coinBal = view.findViewById<View>(R.id.coin_balance) as? TextView
        val addressCoin = view.findViewById<View>(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as? TextView

        lblName?.typeface = customFontBold
        lblBalance?.typeface = customFontRegular
        coinBal?.typeface = customFontRegular
        addressCoin?.typeface = customFontRegular

    }
}
