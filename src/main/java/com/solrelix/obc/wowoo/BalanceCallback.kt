/*
 * Checks a requested WWB sale against the balances held on the activity at the end of the outer
 * chain, and takes one of three outcomes in order. If ethReceived exceeds the ETH balance, it
 * posts BalanceTooLowRunnable to the UI thread. If the WWB balance is too low, it shows a failure
 * dialog and stores txLIst. Otherwise it has ethFunction build a raw transaction whose result goes
 * to RawTxCallback.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class BalanceCallback(val outer: CoinCallback) : (Double) -> Unit {
    override fun invoke(ethReceived: Double) {
        when {
            ethReceived > outer.outer.outer.outer.ethBalance.toDouble() ->
                outer.outer.outer.outer.runOnUiThread(BalanceTooLowRunnable(this, ethReceived))
            // compares the balance and the required amount as numbers
            outer.outer.outer.outer.wwbBalance.toDouble() < outer.outer.outer.outer.amountSC.toDouble()+outer.price.toDouble() -> {
                val dialog = Dialog(outer.outer.outer.outer)
                dialog.setContentView(R.layout.dialog_box)
                val image: ImageView = dialog.findViewById (R.id.resultImage)
                val result: TextView = dialog.findViewById (R.id.result)
                val msg: TextView = dialog.findViewById (R.id.message)

                image.setImageResource(R.drawable.cancel2red)
                result.text="Transaction Failed"
                msg.text="Your balance did not reach our minimum amount to make a transaction including service charge."
                val btnOk: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
                btnOk.setOnClickListener(MinBalanceDismissListener( dialog))
                dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface) {
                        val intent = Intent(outer.outer.outer.outer, WOWOO::class.java)
                        intent.putExtra("changeFragment", "transaction")
                        outer.outer.outer.outer.startActivity(intent)
                    }
                })
                outer.outer.outer.txLIst.let { outer.outer.outer.outer.dbh.insertTX(it) }
                dialog.show()
            }
            else -> {
                // One percent of price, e.g. price "200" gives 2.0, handed to RawTxCallback.
                val calcFee = outer.price.toDouble() * 0.01
                // Both refs must hold values here, since !! throws NullPointerException on null;
                // every string argument is trimmed first.
                outer.outer.outer.outer.ethFunction.createRawTransactionErc20(outer.receiveAddress.trim(), outer.price.trim(), outer.ethWalletAddress.element!!.trim(), outer.passkey.element!!.trim(), outer.outer.outer.outer.fee, "WWB", RawTxCallback(this, calcFee))
            }
        }
    }
}
