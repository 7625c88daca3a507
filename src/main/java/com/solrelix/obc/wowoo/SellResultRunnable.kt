/*
 * Handles the outcome of building a sell transaction on the UI thread. It reads coin and amount
 * from the last stored row for the room, turns the coin name into a ticker while setting
 * wallet-name refs from userData, and fills txLIst with sender, receiver, amount, time and res as
 * txid. An error-like res marks txLIst Failed, emits SellConfirmation "no" on the socket, shows a
 * failure dialog and stores the record. Any other res goes to validateRawTransaction.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SellResultRunnable(
    val outer: RawTxCallback,
    val res: String
) : Runnable {
    override fun run() {
        var sCoin = ""
        var sTokenAmount = ""
        // Only the last row survives the loop; with no rows both values stay empty and sCoin
        // matches no case below.
        for (data in outer.outer.outer.outer.outer.outer.dbh.readData(outer.outer.outer.outer.outer.outer.room)) {
            sCoin = data.sCoin
            sTokenAmount = data.sValue
        }
        val df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        val timestamp = df.format(Date())
        // Each entry rechecks sCoin, but the first match replaces it with a ticker no case
        // matches. Example: sCoin "Ethereum" and two entries: the first sets walletName from its
        // ethWallet and makes sCoin "ETH", the second changes nothing.
        for (data in outer.outer.outer.outer.outer.userData) {
            when (sCoin) {
                "Bitcoin" -> {
                    outer.outer.outer.btcWalletName.element = data.btcWallet
                    sCoin = "BTC"
                }
                "Liberty" -> {
                    outer.outer.outer.walletName.element = data.ethWallet
                    sCoin = "LES"
                }
                "Ethereum" -> {
                    outer.outer.outer.walletName.element = data.ethWallet
                    sCoin = "ETH"
                }
                "Wowbit" -> {
                    outer.outer.outer.walletName.element = data.ethWallet
                    sCoin = "WWB"
                }
            }
        }

        // txLIst is the same object BalanceCallback stores, reached through the same outer chain.
        outer.outer.outer.outer.outer.txLIst.sf = outer.outer.outer.ethWalletAddress.element
        outer.outer.outer.outer.outer.txLIst.st = outer.outer.outer.receiveAddress
        outer.outer.outer.outer.outer.txLIst.ctype = sCoin
        outer.outer.outer.outer.outer.txLIst.sv = sTokenAmount
        outer.outer.outer.outer.outer.txLIst.timestamp = timestamp.toString()
        outer.outer.outer.outer.outer.txLIst.txtype = "Sell"
        outer.outer.outer.outer.outer.txLIst.txid = res
        outer.outer.outer.outer.outer.txLIst.fee = ""
        // Branches are tried in order: besides the three lowercase error texts, any res under 50
        // characters or containing a space counts as failure, so a 20-character message lands in
        // the first branch.
        val errorStatus = res.lowercase()
        when {
            errorStatus == "amount too small"
                    || errorStatus == "invalid amount"
                    || errorStatus == "invalid address"
                    || res.length < 50
                    || res.contains(" ") -> {
                outer.outer.outer.outer.outer.txLIst.txstatus = "Failed"
                val dialog = Dialog(outer.outer.outer.outer.outer.outer)
                // The socket gets "no" with the room, the raw result and the sender address before
                // the dialog appears.
                outer.outer.outer.outer.outer.outer.socket.emit("SellConfirmation", "no", outer.outer.outer.outer.outer.outer.room, res, outer.outer.outer.ethWalletAddress.element)
                dialog.setContentView(R.layout.dialog_box)
                val image: ImageView = dialog.findViewById (R.id.resultImage)
                val result: TextView = dialog.findViewById (R.id.result)
                val msg: TextView = dialog.findViewById (R.id.message)
                image.setImageResource(R.drawable.cancel2red)
                result.text="Transaction failed!"
                msg.text=res
                val btnOk: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
                btnOk.setOnClickListener(ErrorDismissListener(dialog))
                // Cancelling the dialog, including by back press, reopens WOWOO with
                // changeFragment "transaction".
                dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface) {
                        val intent = Intent(outer.outer.outer.outer.outer.outer, WOWOO::class.java)
                        intent.putExtra("changeFragment", "transaction")
                        outer.outer.outer.outer.outer.outer.startActivity(intent)
                    }
                })
                dialog.show()
                // txstatus was set to "Failed" above, so the stored record carries it.
                outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.txLIst)
            }
            res.lowercase() == "insufficient funds" -> {
                outer.outer.outer.outer.outer.txLIst.txstatus = "Failed"
                val dialog = Dialog(outer.outer.outer.outer.outer.outer)
                outer.outer.outer.outer.outer.outer.socket.emit("SellConfirmation", "no", outer.outer.outer.outer.outer.outer.room, res, outer.outer.outer.ethWalletAddress.element)
                dialog.setContentView(R.layout.dialog_box)
                val image: ImageView = dialog.findViewById (R.id.resultImage)
                val result: TextView = dialog.findViewById (R.id.result)
                val msg: TextView = dialog.findViewById (R.id.message)
                image.setImageResource(R.drawable.cancel2red)
                result.text="Transaction failed!"
                msg.text="Insufficient fund, your balance did not reach our minimum amount required to pay fee"
                val btnOk: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
                btnOk.setOnClickListener(ErrorDismissListener(dialog))
                dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface) {
                        val intent = Intent(outer.outer.outer.outer.outer.outer, WOWOO::class.java)
                        intent.putExtra("changeFragment", "transaction")
                        outer.outer.outer.outer.outer.outer.startActivity(intent)
                    }
                })
                dialog.show()
                outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.txLIst)
            }
            else -> {
                // sTokenAmount and timestamp go along, so the callback sees the values already
                // written to txLIst; txstatus is not set on this path.
                outer.outer.outer.outer.outer.outer.ethFunction.validateRawTransaction(
                    res, ValidatedTxCallback(
                        this,
                        sTokenAmount,
                        timestamp
                    )
                )
            }
        }
    }
}
