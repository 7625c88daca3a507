/*
 * Handles a Sell that failed with an invalid raw transaction hash. It writes a Failed "Sell"
 * record into the shared txLIst through the outer chain, and emits "SellConfirmation" with "no".
 * It then stores txLIst with dbh.insertTX and shows a red failure dialog. Cancelling the dialog
 * reopens WOWOO on the transaction fragment. Both ethWalletAddress and priceSell must already hold
 * Strings, or the casts throw.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class ResultRunnable(
    private val outer: TxCallback,
    private val result: String
) : Runnable {

    override fun run() {
        // All of these fields must be set before insertTX, because insertTX persists this same
        // txLIst instance.
        outer.outer.outer.outer.outer.outer
            .txLIst.sf = outer.outer.outer.outer.ethWalletAddress.element as String
        outer.outer.outer.outer.outer.outer
            .txLIst.st = outer.outer.outer.outer.receiveAddress
        outer.outer.outer.outer.outer.outer
            .txLIst.ctype = "LES"
        outer.outer.outer.outer.outer.outer
            .txLIst.sv = outer.priceSell.element as String
        outer.outer.outer.outer.outer.outer
            .txLIst.timestamp = "" + outer.now
        outer.outer.outer.outer.outer.outer
            .txLIst.txtype = "Sell"
        // The result string becomes both the stored txid and the dialog message.
        outer.outer.outer.outer.outer.outer
            .txLIst.txid = result
        outer.outer.outer.outer.outer.outer
            .txLIst.txstatus = "Failed"
        outer.outer.outer.outer.outer.outer
            .txLIst.fee = ""
        // The emitted value is outer.outer.res, not the result field held by this runnable.
        getSocket(
            outer.outer.outer.outer.outer.outer.outer
        ).emit(
            "SellConfirmation",
            "no",
            outer.outer.outer.outer.outer.outer.outer.room,
            outer.outer.res,
            outer.outer.outer.outer.ethWalletAddress.element as String
        )
        val dialog =
            Dialog(
                outer.outer.outer.outer.outer.outer.outer
            )
        dialog.setContentView(R.layout.dialog_box)
        val resultImage = dialog.findViewById<View>(R.id.resultImage) as ImageView
        val resultT = dialog.findViewById<View>(R.id.result) as TextView
        val message = dialog.findViewById<View>(R.id.message) as TextView
        resultImage.setImageResource(R.drawable.cancel2red)
        resultT.text = "Transaction failed with invalid raw transaction hash!"
        message.text = result
        val okay = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        // OK just cancels the dialog, which routes through the cancel listener below.
        okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.cancel()
            }
        })
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                val intent =
                    Intent(
                        outer.outer.outer.outer.outer.outer.outer,
                        WOWOO::class.java
                    )
                intent.putExtra("changeFragment", "transaction")
                outer.outer.outer.outer.outer.outer.outer
                    .startActivity(intent)
            }
        })
        // Saved with txstatus "Failed" and an empty fee before the dialog appears.
        outer.outer.outer.outer.outer.outer.outer
            .dbh.insertTX(outer.outer.outer.outer.outer.outer.txLIst)
        dialog.show()
    }

}
