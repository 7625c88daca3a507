/*
 * Runs on the UI thread once a broadcast reply has no space, so the reply is treated as a
 * transaction id. It records that id in the shared txLIst as a successful WWB sell, reports
 * SellConfirmation "yes" to the room, asks socketN to delete the room's wowoo entry, shows a
 * result dialog and saves the record through dbh. When calcFee is large enough, it also starts a
 * service-charge task. The dialog's cancel listener then moves to the transaction screen.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class SuccessResultRunnable (val outer: BroadcastResultHandler, val finalResult: String) : Runnable
{
	override fun run()
	{
		// txLIst is shared and changed in place, so every field must be set before insertTX below
		// stores it.
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.sf = outer.outer.outer.outer.outer.outer.ethWalletAddress.element
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.st = outer.outer.outer.outer.outer.outer.receiveAddress
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.ctype = "WWB"
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.sv = outer.outer.priceSell.element
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.timestamp = outer.outer.now.toString()
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.txtype = "Sell"
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.txid = finalResult
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.txstatus = "Success"
		// The fee is shown as pending, e.g. a fee of 0.0021 becomes "Waiting 0.0021".
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.fee = "Waiting ${outer.outer.outer.outer.outer.outer.outer.outer.outer.fee}"
		outer.outer.outer.outer.outer.outer.outer.outer.outer.socket.emit(
			"SellConfirmation",
			"yes",
			outer.outer.outer.outer.outer.outer.outer.outer.outer.room,
			finalResult,
			outer.outer.outer.outer.outer.outer.ethWalletAddress.element
		)
		// Only the success path sends deleteWowoo, on the second socket, for the same room.
		outer.outer.outer.outer.outer.outer.outer.outer.outer.socketN.emit("deleteWowoo", outer.outer.outer.outer.outer.outer.outer.outer.outer.room)
		val dialog = Dialog(outer.outer.outer.outer.outer.outer.outer.outer.outer as Context)
		dialog.setContentView(R.layout.dialog_box)
		val resultImg = dialog.findViewById(R.id.resultImage) as ImageView
		val resultTitle = dialog.findViewById(R.id.result) as TextView
		val resultContent = dialog.findViewById(R.id.message) as TextView
		val okay = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
		resultImg.setImageResource(R.drawable.checked2red)
		resultTitle.text = "Transaction send successful!"
		resultContent.text = finalResult
		// Okay cancels the dialog, so both the button and the back key end in
		// SuccessDialogCancelListener.
		okay.setOnClickListener(SuccessDialogOkayListener(dialog))
		dialog.setOnCancelListener(SuccessDialogCancelListener(this))
		dialog.show()
		// The record is stored after show(), while the failure path stores it before.
		outer.outer.outer.outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.outer.outer.outer.txLIst)
		// The service charge is only sent when the calculated fee is not negligible
		if (outer.outer.outer.outer.calcFee >= 0.000001)
		{
			// With a calcFee of 0.0000005 this is skipped; at 0.000001 or more, the task gets the
			// trimmed addresses, price and passkey plus the broadcast id, and applicationContext!!
			// throws if that context is null.
			sell_confirmation.servicecharge(outer.outer.outer.outer.outer.outer.outer.outer.outer.applicationContext!!, outer.outer.outer.outer.outer.outer.receiveAddress.trim(), outer.outer.outer.outer.outer.outer.price.trim(), outer.outer.outer.outer.outer.outer.ethWalletAddress.element.trim(), outer.outer.outer.outer.outer.outer.passkey.element.trim(), outer.outer.outer.outer.outer.outer.outer.outer.outer.fee, outer.outer.outer.outer.outer.outer.coin, finalResult, outer.outer.outer.outer.outer.outer.outer.outer.outer as AppCompatActivity, outer.outer.outer.outer.outer.outer.outer.outer.outer.dbh).execute()
		}
	}
}
