/*
 * Displays one buy offer and, on Buy, hands the purchase to the PIN screen. newInstance packs
 * seven offer values into one string-array argument, and onCreateView reads them back by position.
 * On click it finds the user's own address for the coin bought, sets trades.tvresultUnLabel and
 * starts pinActivity with a comma-joined list. Failures in the click path are logged and shown in
 * an error dialog.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One offer of the buy list: what the buyer pays (amount) and gets (coin), both "<value> <TICKER>".
 * Buy goes through the PIN to WOWOO's buy_success route with the buyList that openDialogBuy reads:
 * coinSell,coinReceive,addr,txfee,buyerAddress,feeCarry = the amount to pay, the coin bought, the
 * seller's address, the order fee ("<fee>g<minutes>"), the buyer's own address for the coin bought,
 * and the order id (the room).
 */
class buy_detail : Fragment() {
    var commonLib = CommonLibrary()
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    companion object {
        // The array order fixes the indexes onCreateView reads: 0 amount, 1 seller, 2 coin, 4 id,
        // 5 buyerAddress and 6 xfee.
        fun newInstance(amount: String, seller: String, coin: String, f_uid: String, id: String, buyerAddress: String, xfee: String): buy_detail {
            val args = Bundle()
            args.putStringArray("offer", arrayOf(amount, seller, coin, f_uid, id, buyerAddress, xfee))
            val fragment = buy_detail()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.buy_detail, container, false)
        // Both !! succeed only when the fragment came from newInstance; a fragment created any
        // other way throws here.
        val offer = arguments!!.getStringArray("offer")!!
        val amount = offer[0]
        val coin = offer[2]
        val xfee = offer[6]
        view.findViewById<TextView>(R.id.txtCoinSell).text = amount
        view.findViewById<TextView>(R.id.txtCoinReceive).text = coin
        view.findViewById<TextView>(R.id.seller).text = offer[1]
        // Example: "0.5g30" shows as "0.5 (30 min)". Without a "g", substringBefore and
        // substringAfter both return the whole string.
        view.findViewById<TextView>(R.id.feeValue).text = "${xfee.substringBefore("g")} (${xfee.substringAfter("g")} min)"
        view.findViewById<Button>(R.id.btnBuy).setOnClickListener {
            try {
                var ownAddress = ""
                // The loop keeps the last user row's address and leaves "" when there are no rows.
                for (user in DataBaseHandler(activity!!).readUserData()) {
                    // Example: coin "25 BTC" gives ticker "BTC". Any ticker not listed falls back
                    // to the WWB address.
                    ownAddress = when (coin.substringAfterLast(" ")) {
                        "BTC" -> user.btcWalletAddress
                        "ETH" -> user.ethWalletAddress
                        "LES" -> user.lesWalletAddress
                        else -> user.wwbWalletAddress
                    }
                }
                // BuyConfirmationListener takes the fee tier from these: the minutes, then the coin paid.
                trades.tvresultUnLabel = arrayOf(xfee.substringAfter("g"), amount.substringAfterLast(" "))
                val intent = Intent(activity, pinActivity::class.java)
                intent.putExtra("changeFragment", "buy_success")
                // The values are joined with commas and not escaped, so a receiver that splits on
                // commas relies on none of them containing one.
                intent.putExtra("buyList", "$amount,$coin,${offer[5]},$xfee,$ownAddress,${offer[4]}")
                startActivity(intent)
                // The log line is written after startActivity, so a throw before it skips the log
                // and goes to the catch.
                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully buy_detail buy operation")
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message)
                commonLib.showErrorDialog(context!!, "Error Occured", "Buy operation failed")
            }
        }
        return view
    }
}
