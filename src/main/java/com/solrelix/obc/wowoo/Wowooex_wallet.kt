/*
 * Shows the user's stored wallet address and balance in a fragment screen. onCreateView inflates
 * the layout and reads user records from the local database. It gets the socket from the
 * application object and runs the shared checks and seller notification. wwbWalletSetup then fills
 * the address and balance views. onViewCreated, which runs after onCreateView returns, applies the
 * asset fonts to the same views. The balance view is also kept in the companion field tvresultW,
 * so other code can reach it.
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

class Wowooex_wallet : Fragment() {

    lateinit var builder: Notification.Builder
    private var myClip: ClipData? = null
    private var myClipboard: ClipboardManager? = null
    private lateinit var socket : Socket

    /**
     * Produces a 15-character stamp (8 date digits, an underscore, 6 time digits) that prefixes
     * every log line written here.
     */
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault())
    var commonLib : CommonLibrary = CommonLibrary()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val body = inflater.inflate(R.layout.wowooex_wallet, container, false)
        // Throws ClassCastException unless the host is an AppCompatActivity and the application
        // class is SocketIO.
        val mSocket = (activity as AppCompatActivity).application as SocketIO
        val dbh = DataBaseHandler( context!!)
        val userData = dbh.readUserData()
        socket = mSocket.getmSocket()
        // The `!!` calls throw if the fragment is not attached, so this call must stay inside a
        // lifecycle method that runs while attached.
        commonLib.defaultCheckingSystem(mSocket,userData,context!!,activity!!)
        commonLib.sellerNoti(dbh,userData,socket)
        // Runs before the view is returned, so lookups go through the inflated body and not the
        // fragment's view.
        wwbWalletSetup(userData,body)
        return body
    }

    @SuppressLint("SetTextI18n")
    private fun wwbWalletSetup(userData: List<UserData>, view: View) {
        try {
            var WWX_address = ""
            var WWX_balance = ""

            val wwx_address = view.findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_coin_address)
            val wwx_balance = view.findViewById<TextView>(R.id.coin_balance)
            val refresh = RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, .5f,
                RotateAnimation.RELATIVE_TO_SELF, .5f)

            // If there are several records, the last one wins; an empty list leaves both values as
            // empty strings.
            for (i in userData) {
                WWX_address = i.wwxWalletAddress
                WWX_balance = i.wwxWalletBalance
            }

            // When both values are empty, the views keep their layout defaults.
            if (WWX_balance == "" && WWX_address == "" ){

            }else {

                wwx_address.text = WWX_address
                val wwx_balance_format = commonLib.formatCoinDisplay8Decimal(WWX_balance)
                // toPlainString avoids scientific notation, e.g. BigDecimal("0.00000010") prints
                // as "0.00000010" rather than "1.0E-7".
                wwx_balance.text =   BigDecimal(wwx_balance_format).toPlainString() + " WWX"

            }

            refresh.repeatCount = Animation.INFINITE
            refresh.duration = 2000

            // The companion reference holds this view after the fragment's view is gone, which is
            // why the lint warning is suppressed.
            tvresultW = view.findViewById(R.id.coin_balance)
            commonLib.appendLog(sdf.format(Date()).toString()+" - Wowoo Exchange loaded successfully")
        } catch (e: Exception) {
            // The line number comes from a new Exception created here, so it points at this catch
            // block and not at where e was thrown.
            commonLib.appendLog(sdf.format(Date()).toString()+" - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val LatoRegular = Typeface.createFromAsset(context?.getAssets(), "fonts/HindSiliguri-Regular.ttf")
        val LatoSemiBold = Typeface.createFromAsset(context?.getAssets(), "fonts/HindSiliguri-SemiBold.ttf")

        // `as?` gives null when an id is missing or is not a TextView, and the `?.` calls below
        // then skip that view.
        val exchangeTitle_lbl = view.findViewById<View>(R.id.textViewName) as? TextView
        val balance_lbl = view.findViewById<View>(R.id.lbl_balance) as? TextView
        val balance = view.findViewById<View>(R.id.coin_balance) as? TextView
        val address_lbl = view.findViewById<View>(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as? TextView


        exchangeTitle_lbl?.setTypeface(LatoSemiBold)
        balance_lbl?.setTypeface(LatoRegular)
        balance?.setTypeface(LatoRegular)
        address_lbl?.setTypeface(LatoRegular)
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        var tvresultW: TextView? = null


        private const val ARG_PARAM = "myObject"

        /**
         * The string is stored in the arguments bundle under ARG_PARAM, so it survives when the
         * system recreates the fragment.
         */
        fun newInstance(myObject: String): Wowooex_wallet {
            var fragment = Wowooex_wallet()

            var args = Bundle()
            args.putString(ARG_PARAM,myObject)
            fragment.arguments = args


            return fragment
        }
    }
}
