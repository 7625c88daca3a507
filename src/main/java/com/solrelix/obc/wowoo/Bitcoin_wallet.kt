/*
 * Shows the stored Bitcoin wallet address, confirmed balance and any pending amount in a fragment.
 * When the view is created, it reads the user rows from DataBaseHandler, takes the socket from the
 * SocketIO application, runs the CommonLibrary checks and seller notifications, and then fills the
 * views through btcWalletSetup. The balance views are also published in companion fields, but only
 * when setup finishes without throwing. Each outcome is written to the log with a timestamp.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Notification
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context.CLIPBOARD_SERVICE
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import io.socket.client.Socket

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Bitcoin_wallet : Fragment() {
    /**
     * Produces the timestamp prefix for log lines as year, month and day, an underscore, then
     * hours, minutes and seconds.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()
    private lateinit var socket: Socket
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null
    lateinit var builder: Notification.Builder

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.bitcoin_wallet, container, false)
        val app = (activity as AppCompatActivity).application as SocketIO
        // The non-null assertion throws if the fragment is not attached to a context, before any
        // view is filled.
        val dbHandler = DataBaseHandler(context!!)
        val userData = dbHandler.readUserData()
        val hindRegular = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-Regular.ttf")
        val hindBold = Typeface.createFromAsset(context?.assets, "fonts/HindSiliguri-SemiBold.ttf")
        val tv_address = view.findViewById(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView
        val coinBalance = view.findViewById(R.id.coin_balance) as TextView
        val tvcardList=view.findViewById(R.id.cardList) as CardView
        val unconfirmbalance = view.findViewById(R.id.unconfirm_balance) as TextView
        val unconfirm = view.findViewById(R.id.unconfirm) as TextView
        val coinname = view.findViewById(R.id.textViewName) as TextView
        val header_balance = view.findViewById(R.id.lbl_balance) as TextView
        socket = app.getmSocket()


        // Shared checks and seller notifications run before the wallet views are filled, and
        // outside the try block, so their failures are not logged here.
        commonLib.defaultCheckingSystem(app,userData,context!!,activity!!)
        commonLib.sellerNoti(dbHandler,userData,socket)
        try {
            // A non-numeric stored balance makes the BigDecimal constructor throw inside this
            // call, so the companion fields below are left unset and only the failure is logged.
            btcWalletSetup(userData, coinname, hindBold, header_balance, hindRegular, tv_address, coinBalance,tvcardList,unconfirmbalance,unconfirm)
            tvresult= view.findViewById(R.id.coin_balance)
            tvresultUn=view.findViewById(R.id.unconfirm_balance)
            tvresultUnLabel=view.findViewById(R.id.unconfirm)

            commonLib.appendLog(sdf.format(Date()).toString() + " - Bitcoin loaded successfully")
        } catch (ex: Exception) {
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception()
                .stackTrace[0].lineNumber + " : ${this.javaClass.simpleName} " + ex.message)
        }

        return view
    }


    companion object {

        private const val ARG_PARAM = "myObject"

        @SuppressLint("StaticFieldLeak")
        var tvresult: TextView?=null
        @SuppressLint("StaticFieldLeak")
        var tvresultUn: TextView?=null
        @SuppressLint("StaticFieldLeak")
        var tvresultUnLabel: TextView?=null

        /**
         * The string is stored in the arguments bundle under the key myObject.
         */
        fun newInstance(myObject: String): Bitcoin_wallet {

            val fragment = Bitcoin_wallet()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }
    @SuppressLint("SetTextI18n")
    private fun btcWalletSetup(
        userData: List<UserData>,
        coinname: TextView,
        hindBold: Typeface,
        header_balance: TextView,
        hindRegular: Typeface,
        tv_address: TextView,
        coinBalance: TextView,
        tvcardList: CardView,
        tvUnconfirmbalance: TextView,
        textView8: TextView
    ) {
        var addressDisplay = ""
        var balanceDisplay = ""
        var wallet_unconfirm = ""

        // Each row overwrites the previous one, so the last row wins. With no rows, the address
        // stays empty, the whole display block is skipped and visibility is left as the layout
        // sets it.
        for (us in userData) {
            addressDisplay = us.btcWalletAddress
            balanceDisplay = us.btcWalletBalance
            // The pending amount is read from the publicKey field of the row.
            wallet_unconfirm=us.publicKey
        }
        coinname.typeface = hindBold
        header_balance.typeface = hindRegular
        tv_address.typeface = hindRegular
        coinBalance.typeface = hindRegular

        if (addressDisplay != "") {

            tv_address.text = addressDisplay
            val balance = commonLib.formatCoinDisplay8Decimal(balanceDisplay)
            val bb=BigDecimal(balance)
            // toPlainString avoids exponent notation, so a value such as 1E-8 is shown as
            // 0.00000001 BTC.
            coinBalance.text = bb.toPlainString()+" BTC"
            var bigDecimalUncnfrm :BigDecimal
            try {
                bigDecimalUncnfrm=BigDecimal(wallet_unconfirm)
            } catch (ae : Exception) {
                // An empty or non-numeric value is treated as zero, which hides the pending views.
                bigDecimalUncnfrm=BigDecimal.valueOf(0)
            }

           // compareTo ignores scale, so 0.00 counts as zero. A value such as 0.0005 shows "0.0005
           // BTC)" and makes both pending views visible.
           if (bigDecimalUncnfrm.compareTo(BigDecimal.valueOf(0)) >0) {
              tvUnconfirmbalance.text = BigDecimal(wallet_unconfirm).toPlainString()+ " BTC)"
               tvcardList.visibility=VISIBLE
               tvUnconfirmbalance.visibility= VISIBLE
               textView8.visibility= VISIBLE
           } else {
               tvcardList.visibility = VISIBLE
               tvUnconfirmbalance.visibility = GONE
               textView8.visibility = GONE
           }
        }

        //Rotate animation
        val rotate = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                .5f,
                Animation.RELATIVE_TO_SELF,
                .5f
        )
        // One full turn about the view's centre takes 2000 ms and repeats without end.
        rotate.repeatCount = Animation.INFINITE
        rotate.duration = 2000

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // activity!! throws if the fragment is detached when this runs.
        myClipboard = activity!!.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
    }

}
