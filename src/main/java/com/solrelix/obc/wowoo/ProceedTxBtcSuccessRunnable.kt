/*
 * Finishes a successful BTC buy. It records the buy and withdrawal, stores current prices, tells
 * both sockets the exchange ended, shows a success dialog and, when the fee is large enough,
 * starts a service-charge job. Trade fields come from three levels up the handler chain, and the
 * activity, database helper, coin names and sockets come from four levels up. Because run() builds
 * a Dialog, it must run on the main thread.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

internal class ProceedTxBtcSuccessRunnable(
    private var outer: ProceedTxBtcResultHandler,
    private var finalResult: Array<String>
) : Runnable {
    /**
     * finalResult needs at least two entries, because index 1 is the withdrawal result: it is
     * stored, shown as the address and passed to the service charge.
     */
    override fun run() {
        //do insert buy transaction
        outer.outer.outer.outer.commonLib.insertTXBuy(outer.outer.outer.outer.applicationContext!!,
            outer.outer.outer.outer.coinToReceive,outer.outer.outer.tx_id, outer.outer.outer.seller_addr, outer.outer.outer.userData, outer.outer.outer.outer.dbh)

        //do insert withdrawal transaction
        outer.outer.outer.outer.commonLib.insertTXWD(outer.outer.outer.outer.applicationContext!!,
            outer.outer.outer.outer.coinToPay,outer.outer.outer.outer.addr, finalResult[1], outer.outer.outer.sTo, outer.outer.outer.sFee, outer.outer.outer.outer.dbh)

        //insert current price for buyer to buy, coin price for buyed coin
        outer.outer.outer.outer.commonLib.insertCurrentPrice(
            outer.outer.outer.outer.coinToPay, outer.outer.outer.outer.coinToReceive, "Bitcoin"
        ) { result ->

            if (result == "true") {
                // insertCurrentPrice answers through this callback with a string, and only the
                // exact value "true" counts as success. Either way the outcome is only printed and
                // changes nothing later in run().
                System.out.print("insert price success")
            } else {
                System.out.print("insert failed")
            }
        }

        // socket emit
        outer.outer.outer.outer.socket.emit("BuyStatus",outer.outer.outer.ex_id,outer.outer.res, outer.outer.outer.outer.coinToPay, outer.outer.outer.sTo)
        outer.outer.outer.outer.socket.emit("EndTransaction", outer.outer.outer.ex_id)

        //socket emit to node
        outer.outer.outer.outer.socketN.emit("deleteWowoo",outer.outer.outer.ex_id)

        //dissmiss and go to transaction fragment
        val dialog = Dialog(outer.outer.outer.outer)
        dialog.setContentView(R.layout.buy_success)
        val txtNote = dialog.findViewById<TextView>(R.id.textView3)
        val coinSell = dialog.findViewById<TextView>(R.id.txtCoinSell)
        val coinRcv = dialog.findViewById<TextView>(R.id.txtCoinReceive)
        val address = dialog.findViewById<TextView>(R.id.buyaddress)
        val sllIcon = dialog.findViewById<ImageView>(R.id.sellIcon)
        val byIcon = dialog.findViewById<ImageView>(R.id.buyIcon)

        //set icon
        outer.outer.outer.outer.commonLib.iconSuccess(outer.outer.outer.outer.coinToPay,sllIcon)
        outer.outer.outer.outer.commonLib.iconSuccess(outer.outer.outer.outer.coinToReceive,byIcon)

        txtNote.text = "Transaction Success"
        coinSell.text = outer.outer.outer.outer.coinToPay
        coinRcv.text = outer.outer.outer.outer.coinToReceive
        address.text = finalResult[1]

        val btnDismiss  = dialog.findViewById<Button>(R.id.btnOkaylah)
        btnDismiss.setOnClickListener(ProceedTxBtcSuccessDismiss(dialog))
        // OK calls cancel(), which fires this listener, so both ways of closing open WOWOO on the
        // transaction fragment.
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface?) {
                val intent = Intent(outer.outer.outer.outer, WOWOO::class.java)
                intent.putExtra("changeFragment", "transaction")
                outer.outer.outer.outer.startActivity(intent)
            }
        })

        dialog.show()
        // The service charge starts only when calcFee is 0.00001 or more: 0.00002 starts it, while
        // 0.000009 does not. It starts right after show(), without waiting for the dialog to
        // close.
        if(outer.outer.outer.calcFee >= 0.00001){
            // The address, value, key and fee strings are trimmed before use, and the activity is
            // cast to AppCompatActivity, which throws ClassCastException if it is not one.
            val jobProgressBar =
                sell_confirmation.servicecharge(
                    outer.outer.outer.outer.applicationContext!!, outer.outer.outer.seller_addr.trim(), outer.outer.outer.sValue.trim(),
                    outer.outer.outer.userAddress.trim(), outer.outer.outer.privKey.trim(), outer.outer.outer.sFee.trim(),
                    outer.outer.outer.coin, finalResult[1], outer.outer.outer.outer as AppCompatActivity, outer.outer.outer.outer.dbh
                )
            jobProgressBar.execute()
        }
    }
}
