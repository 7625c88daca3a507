/*
 * This is the shared closing step of the sale branches. It sets only the type, id and status of
 * the record and emits the outcome on the main socket. Only after a success does it ask the second
 * socket to delete the room's listing. It then shows the result dialog and stores the record last.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * Ends a sale of the seller's confirmation: the record (its addresses, coin and amount already
 * set) takes the result, the buyer's room hears SellConfirmation ("yes" with the transaction id,
 * or "no" with the error) and the seller sees the result; closing it opens the transaction list.
 */
internal fun finishSale(activity: sell_confirmation, tx: TXListDataTx, sent: Boolean, title: String, result: String, from: String) {
    tx.txtype = "Sell"
    tx.txid = result
    tx.txstatus = if (sent) "Success" else "Failed"
    // The arguments are the outcome, the room, the transaction id or error text, and then the
    // sending address.
    activity.socket.emit("SellConfirmation", if (sent) "yes" else "no", activity.room, result, from)
    if (sent) activity.socketN.emit("deleteWowoo", activity.room)
    val dialog = Dialog(activity)
    dialog.setContentView(R.layout.dialog_box)
    dialog.findViewById<ImageView>(R.id.resultImage).setImageResource(if (sent) R.drawable.checked2red else R.drawable.cancel2red)
    dialog.findViewById<TextView>(R.id.result).text = title
    dialog.findViewById<TextView>(R.id.message).text = result
    dialog.findViewById<Button>(R.id.btnOkay).setOnClickListener(DialogCancelClickListener(dialog))
    dialog.setOnCancelListener(TransactionCancelListener(activity))
    dialog.show()
    // show does not wait for the user, so the record is inserted at once, whatever happens to the
    // dialog.
    activity.dbh.insertTX(tx)
}
