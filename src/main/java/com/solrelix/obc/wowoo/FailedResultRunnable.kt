/*
 * Runs on the UI thread after a sell fails, either on an invalid raw transaction hash or on a
 * broadcast reply containing a space. It fills the shared txLIst record as a failed WWB sell,
 * reports SellConfirmation "no" to the room over socket, saves the record through dbh and shows a
 * result dialog whose cancel listener opens the transaction screen.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class FailedResultRunnable(val outer: BroadcastResultHandler, val finalResult: String) : Runnable
{
	override fun run()
	{
		// txLIst is one shared object changed in place, so each field set here overwrites the
		// previous record's value before insertTX stores it.
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.sf = outer.outer.outer.outer.outer.outer.ethWalletAddress.element
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.st = outer.outer.outer.outer.outer.outer.receiveAddress
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.ctype = "WWB"
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.sv = outer.outer.priceSell.element
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.timestamp = outer.outer.now.toString()
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.txtype = "Sell"
		// txid holds the reply text itself, e.g. "Invalid raw transaction hash!", and fee stays
		// empty, unlike the success path's "Waiting" text.
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.txid = finalResult
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.txstatus = "Failed"
		outer.outer.outer.outer.outer.outer.outer.outer.txLIst.fee = ""
		outer.outer.outer.outer.outer.outer.outer.outer.outer.socket.emit(
			"SellConfirmation",
			"no",
			outer.outer.outer.outer.outer.outer.outer.outer.outer.room,
			finalResult, outer.outer.outer.outer.outer.outer.ethWalletAddress.element
		)
		val dialog = Dialog(outer.outer.outer.outer.outer.outer.outer.outer.outer as Context)
		dialog.setContentView(R.layout.dialog_box)
		val resultImg = dialog.findViewById(R.id.resultImage) as ImageView
		val resultTitle = dialog.findViewById(R.id.result) as TextView
		val resultContent = dialog.findViewById(R.id.message) as TextView
		val okay = dialog.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
		resultImg.setImageResource(R.drawable.cancel2red)
		// The title is the same for every failure, so only the reply text shown below it tells the
		// causes apart.
		resultTitle.text = "Transaction failed because previous transaction already exist!"
		resultContent.text = finalResult
		okay.setOnClickListener(FailedDialogOkayListener(dialog))
		dialog.setOnCancelListener(FailedDialogCancelListener(this))
		// The record is saved before show(), the reverse of the success path's order.
		outer.outer.outer.outer.outer.outer.outer.outer.outer.dbh.insertTX(outer.outer.outer.outer.outer.outer.outer.outer.txLIst)
			dialog.show()
	}
}
