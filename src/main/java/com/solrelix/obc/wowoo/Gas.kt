/*
 * Shows the GAS wallet from the locally stored user profile and lets the user claim unclaimed GAS
 * over a socket. onCreateView inflates the layout, takes the socket from the application, runs the
 * common checks and fills the balance, unclaimed amount and address through wwbWalletSetup, which
 * also decides which of these are visible. onViewCreated runs afterwards and wires the claim
 * button to that same socket. The server's ResultClaimedGas reply is handed to swapFragment8 on
 * the UI thread.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Notification
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.socket.client.Socket
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Gas : Fragment() {
    lateinit var builder: Notification.Builder
    private var myClipboard: ClipboardManager? = null
    private lateinit var socket: Socket
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib: CommonLibrary = CommonLibrary()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.gas, container, false)
        val coinBalance: TextView = view.findViewById(R.id.coin_balance)
        val tvUnconfirm: TextView = view.findViewById(R.id.unconfirm_balance)
        val tvUnconfirmLabel: TextView = view.findViewById(R.id.unconfirm)
        val coinAddress: TextView = view.findViewById(com.solrelix.obc.WOWOO.R.id.txt_coin_address)

        // Both unclaimed views start hidden, and wwbWalletSetup reveals them only when the
        // unclaimed balance is above zero. If it throws first, they stay hidden.
        tvUnconfirm.visibility = View.GONE
        tvUnconfirmLabel.visibility = View.GONE
        val myApplication = (activity as AppCompatActivity).application as SocketIO
        val dataBaseHandler = DataBaseHandler(context!!)
        val getDefaultProfile: List<UserData> = dataBaseHandler.readUserData()
        // The socket must be assigned here, because the claim button set up in onViewCreated emits
        // on it.
        socket = myApplication.getmSocket()
        commonLib.defaultCheckingSystem(
            myApplication,
            getDefaultProfile,
            context!!,
            activity!!
        )
        commonLib.sellerNoti(dataBaseHandler, getDefaultProfile, socket)

        // The balance and unclaimed views are also stored in the companion object, so they can be
        // reached without a reference to this fragment.
        tv = view.findViewById(R.id.coin_balance)
        tvUn = view.findViewById(R.id.unconfirm_balance)

        // wwbWalletSetup catches and logs its own exceptions, so this catch only sees what escapes
        // it.
        try {
            wwbWalletSetup(getDefaultProfile, coinBalance, tvUnconfirm, tvUnconfirmLabel,coinAddress)
            commonLib.appendLog(
                "${
                    sdf.format(Date())
                } - Connected successfully"
            )
        } catch (e: java.lang.Exception) {
            // The logged line number comes from a new Exception built inside this catch, not from
            // where e was thrown.
            commonLib.appendLog(
                "${
                    sdf.format(Date())
                } - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}"
            )
        }

        return view
    }

    /**
     * Writes the last profile row's GAS balance, unclaimed amount and address into the views. It
     * then shows either the unclaimed pair or the address, never both.
     */
    @SuppressLint("SetTextI18n")
    private fun wwbWalletSetup(
        getDefaultProfile: List<UserData>,
        tv: TextView,
        tvUnconfirm: TextView,
        tvUnconfirmLabel: TextView,
        coinAddress: TextView
    ) {
        try {
            var myWwbgasWalletAddress: String? = ""
            var myWwbgasWalletBalance: String? = ""
            var myunclaimedWwbgasWalletBalance = ""
            val rotate = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                .5f,
                Animation.RELATIVE_TO_SELF,
                .5f
            )
            // When several profile rows exist, the last one wins. With no rows, all three values
            // stay empty and the balance reads " GAS". BigDecimal("") then throws
            // NumberFormatException, which the catch below logs, leaving visibility as it was.
            for (user in getDefaultProfile) {
                myWwbgasWalletAddress = user.wwbgasWalletAddress
                myWwbgasWalletBalance = user.wwbgasWalletBalance
                myunclaimedWwbgasWalletBalance = user.unclaimedGasBalance
            }
            tv.text = "$myWwbgasWalletBalance GAS"
            tvUnconfirm.text = "$myunclaimedWwbgasWalletBalance GAS)"
            coinAddress.text = myWwbgasWalletAddress
            val num1 = BigDecimal(myunclaimedWwbgasWalletBalance)
            val num2 = BigDecimal.valueOf(0)
            // compareTo ignores scale, so "0.00" counts as zero. For example, "0.5" shows the
            // unclaimed views and hides the address, while "0", "0.00" or a negative amount shows
            // the address instead.
            if (num1.compareTo(num2) > 0) {
                tvUnconfirm.visibility = View.VISIBLE
                tvUnconfirmLabel.visibility = View.VISIBLE
                coinAddress.visibility = View.GONE
            } else {
                coinAddress.visibility = View.VISIBLE
                tvUnconfirm.visibility = View.GONE
                tvUnconfirmLabel.visibility = View.GONE
            }
            rotate.repeatCount = Animation.INFINITE
            rotate.duration = 2000
            commonLib.appendLog(
                "${
                    sdf.format(Date())
                } - wwbWalletSetup successfully"
            )
        } catch (e: java.lang.Exception) {
            // Like the catch in onCreateView, this reports the line number of the catch itself.
            commonLib.appendLog(
                "${
                    sdf.format(Date())
                } - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}"
            )
        }
    }

    /**
     * This runs after onCreateView, so socket is already assigned by the time the claim button can
     * be tapped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        myClipboard =
            activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val Montserrat = Typeface.createFromAsset(
            context?.assets, "fonts/HindSiliguri-Regular.ttf"
        )
        val MontserratBold = Typeface.createFromAsset(
            context?.assets, "fonts/HindSiliguri-SemiBold.ttf"
        )
        val name: TextView = view.findViewById(R.id.textViewName)
        val tv1: TextView = view.findViewById(R.id.lbl_balance)
        val tv2: TextView = view.findViewById(R.id.coin_balance)
        val tvCurr: ImageButton = view.findViewById(R.id.claim)
        // Both reads throw if the fragment has no context.
        val getDefaultProfile: List<UserData> = context?.let { DataBaseHandler(it).readUserData() }!!
        val extra8: List<UserData> = context?.let { DataBaseHandler(it).rud8() }!!

        // uid comes from the last profile row, and apikey from the last row returned by rud8. With
        // no rows, each stays empty and is still sent on claim.
        var uid = ""
        var apikey = ""
        for (user in getDefaultProfile) {
            uid = user.uid
        }

        for (user in extra8) {
            apikey = user.extra8
        }

        name.typeface = MontserratBold
        tv1.typeface = Montserrat
        tv2.typeface = Montserrat
        // Each tap emits claimedGas with uid and apikey and registers a fresh one-shot
        // ResultClaimedGas listener.
        tvCurr.setOnClickListener {
            socket.emit("claimedGas", uid, apikey)
            socket.once(
                "ResultClaimedGas"
            ) { args ->
                val act = activity ?: return@once
                act.runOnUiThread {
                    // The fragment can detach between posting and running, so the context is
                    // checked again here.
                    if (context == null) return@runOnUiThread
                    // Only the exact string "true" in args[0] counts as success, and args[1] is
                    // then passed on as the transaction id. Any other reply shows "No Unclaimed
                    // Gas".
                    if (args[0].toString() != "" && args[0].toString() == "true") {
                        val txId = args[1].toString()
                        commonLib.swapFragment8(
                            context!!,
                            txId,
                            true
                        )

                    } else {
                        commonLib.swapFragment8(
                            context!!,
                            "No Unclaimed Gas",
                            false
                        )
                    }
                    // once already removes the listener that fired. off also removes listeners
                    // left by repeated taps, so after the first reply arrives, later replies are
                    // not handled.
                    socket.off("ResultClaimedGas")
                }
            }
        }
    }

    companion object {
        /**
         * These static view references stay held after the fragment's view is gone, until they are
         * reassigned.
         */
        @SuppressLint("StaticFieldLeak")
        var tv: TextView? = null

        @SuppressLint("StaticFieldLeak")
        var tvUn: TextView? = null

        @SuppressLint("StaticFieldLeak")
        var tvUnLabel: TextView? = null

        @SuppressLint("StaticFieldLeak")
        var tvresultW: TextView? = null
        private const val ARG_PARAM = "myObject"
        /**
         * Builds a Gas whose arguments carry myObject under ARG_PARAM.
         */
        fun newInstance(
            myObject: String
        ): Gas {
            val fragment = Gas()
            val args = Bundle()
            args.putString(ARG_PARAM, myObject)
            fragment.arguments = args
            return fragment
        }
    }
}
