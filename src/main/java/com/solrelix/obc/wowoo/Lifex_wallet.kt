/*
 * Shows the stored wallet address and balance in a fragment. onCreateView inflates the layout,
 * takes the socket from the application object, passes the stored user rows to two common library
 * calls, then hands the rows to wwbWalletSetup, which fills the address and balance views and logs
 * the outcome. onViewCreated runs after the view is returned; it fetches the clipboard service
 * into myClipboard and applies regular and semibold fonts. The balance view is also published
 * through the companion's tvresultW.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Typeface
import android.os.Bundle
import android.app.Notification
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

class Lifex_wallet : Fragment() {

    lateinit var builder: Notification.Builder

    /**
     * Set in onViewCreated from the activity's clipboard service; null until then. myClip starts
     * null.
     */
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null

    private lateinit var socket: Socket

    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    //initialize common library
    var commonLib = CommonLibrary()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.lifex_wallet, container, false)

        //Connect SocketIO
        val app = (activity as AppCompatActivity).application as SocketIO

        //init
        val userData: List<UserData>
        val db = DataBaseHandler(context!!)
        userData = db.readUserData()

        //get existing socket
        socket = app.getmSocket()

        //check socket is disconnected or not
        commonLib.defaultCheckingSystem(app, userData, context!!, activity!!)
        //Update seller notification badge
        commonLib.sellerNoti(db, userData, socket)

        //set up wallet display
        wwbWalletSetup(userData, view)

        return view
    }

    @SuppressLint("SetTextI18n")
    private fun wwbWalletSetup(userData: List<UserData>, view: View) {
        try {
            //init
            var walletbalance = ""
            var erc_address = ""
            //Lifex wallet address
            val txtCoinAddress = view.findViewById(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView
            val Coindisplay = view.findViewById(R.id.coin_balance) as TextView
            // Pivots at the view's centre (0.5 of its own width and height) for a full turn; it
            // gets infinite repeats and a 2000 ms period below.
            val rotate = RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )

            //wwb balance check
            for (cn in userData) {
                //lifex
                erc_address = cn.lesWalletAddress
                walletbalance = cn.lesWalletBalance
            }

            // Either value being non-empty enters the block. A row with an address but an empty
            // balance still formats and parses the balance. If that parse throws, the address is
            // already shown and the rest of this method is skipped, including the tvresultW
            // assignment.
            if (walletbalance != "" || erc_address != "") {
                //erc address
                txtCoinAddress.text = erc_address

                //clean format
                var erc_balance = commonLib.formatCoinDisplay8Decimal(walletbalance)

                //LESWallet balance
                var afterPoint = BigDecimal(erc_balance)
                Coindisplay.text = afterPoint.toPlainString() + " LFX"


            }

            rotate.repeatCount = Animation.INFINITE
            rotate.duration = 2000

            // Reached only when nothing above threw.
            tvresultW = view.findViewById(R.id.coin_balance) as TextView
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
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws NullPointerException if the fragment is not attached to an activity.
        myClipboard = activity!!.getSystemService(AppCompatActivity.CLIPBOARD_SERVICE) as ClipboardManager?

        //get type android view
        val typeface = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-Regular.ttf")
        val typefaceb = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-SemiBold.ttf")

        // Safe casts make each view optional: a missing view, or one that is not a TextView, is
        // skipped rather than failing.
        val textView = view.findViewById<View>(R.id.textViewName) as? TextView
        val Balance = view.findViewById<View>(R.id.lbl_balance) as? TextView
        val CoinBalance = view.findViewById<View>(R.id.coin_balance) as? TextView
        val CoinAddress = view.findViewById<View>(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as? TextView

        textView?.typeface = typefaceb
        Balance?.typeface = typeface
        CoinBalance?.typeface = typeface
        CoinAddress?.typeface = typeface
    }

    companion object {
        private const val ARG_PARAM = "myObject"
        @SuppressLint("StaticFieldLeak")
        var tvresultW: TextView? = null
        fun newInstance(myObject: String): Lifex_wallet {
            val fragment = Lifex_wallet()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }
}
