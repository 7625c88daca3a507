/*
 * Handles a sell that stops because the balance is below the minimum including fees. It builds a
 * failed receipt from the room's stored sale, emits a "no" SellConfirmation, stores the receipt
 * and shows a red failure dialog. Coin and value come from the database rows for activity.room,
 * and the wallet name is written into the shared Ref holders for the caller to read. Cancelling
 * the dialog sends the user to the WOWOO transaction fragment.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import io.socket.client.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

class SellBalanceFailureRunnable(
    private val activity: sell_confirmation,
    private val socket: Socket,
    private val userData: List<UserData>,
    private val txLIst: TxListData,
    private val res: Double,
    private val walletName: Ref.ObjectRef<String>,
    private val btcWalletName: Ref.ObjectRef<String>,
    private val btcWalletAddress: Ref.ObjectRef<String>,
    private val receiveAddress: String
) : Runnable {
    override fun run() {
        var cointype2 = ""
        var sellValue2 = ""

        // If the room has several rows the last one wins; with none, coin and value stay empty and
        // ctype is saved as an empty string.
        for (dData in activity.dbh.readData(activity.room)) {
            cointype2 = dData.sCoin
            sellValue2 = dData.sValue
        }

        //Date Value
        val formatter2 = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        val date2 = Date()
        val now2 = formatter2.format(date2)

        // The first user entry turns the coin name into its ticker, e.g. "Bitcoin" into "BTC", so
        // later entries match no branch and only the first entry's wallet is used; with no entries
        // the full coin name is kept as ctype.
        for (uData in userData) {
            when (cointype2) {
                "Bitcoin" -> {
                    btcWalletName.element = uData.btcWallet
                    cointype2 = "BTC"
                }
                "Ethereum" -> {
                    walletName.element = uData.ethWallet
                    cointype2 = "ETH"
                }
                "Wowbit" -> {
                    walletName.element = uData.ethWallet
                    cointype2 = "WWB"
                }
                "Liberty" -> {
                    walletName.element = uData.ethWallet
                    cointype2 = "LES"
                }
            }
        }
        txLIst.sf = btcWalletAddress.element
        txLIst.st = receiveAddress
        txLIst.ctype = cointype2
        txLIst.sv = sellValue2
        txLIst.timestamp = now2.toString()
        txLIst.txtype  = "Sell"

        var receiptstatus= "Failed"
        // txid holds the same reason text the dialog shows, not a hash.
        txLIst.txid = "Your balance did not reach our minimum amount to make a transaction including fee charge."
        txLIst.fee = "" //Removing the value of fee

        txLIst.txstatus = receiptstatus
        // res is a Double here and goes out as the fourth argument.
        socket.emit("SellConfirmation", "no", activity.room ,res, btcWalletAddress.element)
        //insert txList TO DB
        activity.dbh.insertTX(txLIst)

        //Dialog box.
        val dialog: Dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_box)

        val imgSuccess: ImageView = dialog.findViewById(R.id.resultImage)
        val txtResult: TextView = dialog.findViewById(R.id.result)
        val txtMessgae: TextView = dialog.findViewById(R.id.message)


        imgSuccess.setImageResource(R.drawable.cancel2red)
        txtResult.setText("Transaction Failed")
        txtMessgae.setText("Your balance did not reach our minimum amount to make a transaction including fee charge.")
        val btnOkay: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
        btnOkay.setOnClickListener(BalanceDismissListener(dialog))
        dialog.setOnCancelListener { dialogInterface: DialogInterface? ->
            val intent = Intent(activity, WOWOO::class.java)
            intent.putExtra("changeFragment", "transaction")
            activity.startActivity(intent)
        }
        dialog.show()

    }
}
