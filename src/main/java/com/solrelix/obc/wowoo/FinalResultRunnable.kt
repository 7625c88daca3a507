/*
 * Handles a Sell that failed because a previous transaction already exists. It fills the shared
 * txLIst reached through the outer chain, sends "SellConfirmation" with "no" over the socket, and
 * saves txLIst through dbh.insertTX. It then shows a red failure dialog. Closing that dialog,
 * whether by OK or any other cancel, reopens WOWOO on the transaction fragment. The
 * ethWalletAddress and priceSell refs must already hold Strings, or the casts throw.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class FinalResultRunnable(
    private val outer: TxDuplicateCallback,
    private val finalResult: String
) : Runnable {

    override fun run() {
        // Every txLIst field is set before insertTX below, because that call stores this same
        // object; txid takes finalResult and txstatus is fixed at "Failed".
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.sf = outer.outer.outer.outer.outer
            .ethWalletAddress.element as String
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.st = outer.outer.outer.outer.outer
            .receiveAddress
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.ctype = "LES"
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.sv = outer.outer
            .priceSell.element as String
        // Prefixing "" turns now into its string form, whatever its type.
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.timestamp = "" + outer.outer.now
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.txtype = "Sell"
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.txid = finalResult
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.txstatus = "Failed"
        outer.outer.outer.outer.outer.outer
            .outer.txLIst.fee = ""
        // Sends "no" for this room together with finalResult and the sender wallet address.
        getSocket(
            outer.outer.outer.outer.outer.outer.outer
                .outer
        ).emit(
            "SellConfirmation",
            "no",
            outer.outer.outer.outer.outer.outer.outer
                .outer.room,
            finalResult,
            outer.outer.outer.outer.outer
                .ethWalletAddress.element as String
        )
        val dialog =
            Dialog(
                outer.outer.outer.outer.outer.outer
                    .outer.outer
            )
        dialog.setContentView(R.layout.dialog_box)
        val resultImage = dialog.findViewById<View>(R.id.resultImage) as ImageView
        val result = dialog.findViewById<View>(R.id.result) as TextView
        val message = dialog.findViewById<View>(R.id.message) as TextView
        resultImage.setImageResource(R.drawable.cancel2red)
        result.text =
            "Transaction failed because previous transaction already exist!"
        message.text = finalResult
        // OK only cancels, so the cancel listener below is the single place that navigates.
        val okay = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
        okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.cancel()
            }
        })
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                val intent =
                    Intent(
                        outer.outer.outer.outer.outer.outer.outer
                            .outer, WOWOO::class.java
                    )
                intent.putExtra("changeFragment", "transaction")
                outer.outer.outer.outer.outer.outer.outer
                    .outer.startActivity(intent)
            }
        })
        // The record is stored as Failed with an empty fee, even if the user never closes the
        // dialog.
        outer.outer.outer.outer.outer.outer.outer
            .outer.dbh.insertTX(
            outer.outer.outer.outer.outer.outer
                .outer.txLIst
        )
        dialog.show()
    }

}
