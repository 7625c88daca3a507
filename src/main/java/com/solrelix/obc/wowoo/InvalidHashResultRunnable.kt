/*
 * Records a WWB sell as failed after its raw transaction hash was rejected, reports it over the
 * socket, saves it and shows a red failure dialog. The caller passes the wallet address and price
 * through Ref holders, so their element values are read when run() executes, not when the object
 * is built. Cancelling the dialog, by its button or otherwise, reopens WOWOO on the transaction
 * fragment.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import io.socket.client.Socket
import kotlin.jvm.internal.Ref

class InvalidHashResultRunnable(
    private val activity: sell_confirmation,
    private val socket: Socket,
    private val txLIst: TxListData,
    private val result: String,
    private val ethWalletAddress: Ref.ObjectRef<String>,
    private val receiveAddress: String,
    private val priceSell: Ref.ObjectRef<String>,
    private val now: String,
    private val res: String
) : Runnable {
    override fun run() {
        txLIst.sf = ethWalletAddress.element
        txLIst.st = receiveAddress
        txLIst.ctype = "WWB"
        txLIst.sv = priceSell.element
        txLIst.timestamp = now.toString()
        txLIst.txtype  = "Sell"
        txLIst.txid  = res
        txLIst.txstatus = "Failed"
        txLIst.fee = "" //Removing the value of fee

        // The fourth argument is res, the hash, while the dialog below shows result as its
        // message.
        socket.emit("SellConfirmation", "no", activity.room, res, ethWalletAddress.element)

        val dialog: Dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_box)

        val imgSuccess: ImageView = dialog.findViewById(R.id.resultImage)
        val txtResult: TextView = dialog.findViewById(R.id.result)
        val txtMessgae: TextView = dialog.findViewById(R.id.message)

        imgSuccess.setImageResource(R.drawable.cancel2red)
        txtResult.setText("Transaction failed with invalid raw transaction hash!")
        txtMessgae.setText(result)
        val btnOkay: Button = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)

        btnOkay.setOnClickListener(InvalidHashDismissListener(dialog))

        // Any cancel, including the back button, leads to the transaction screen.
        dialog.setOnCancelListener { dialogInterface: DialogInterface? ->
            val intent = Intent(activity, WOWOO::class.java)
            intent.putExtra("changeFragment", "transaction")
            activity.startActivity(intent)
        }

        // The receipt is saved with txid set to res and status Failed, before the dialog is even
        // shown.
        activity.dbh.insertTX(txLIst)
        dialog.show()

    }
}
