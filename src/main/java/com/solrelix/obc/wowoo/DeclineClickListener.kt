/*
 * Handles the seller declining a sale. It stops the countdown and disables both buttons, then
 * finds the seller's wallet address for the coin stored against the room. It emits a
 * "SellConfirmation" "no" event with that address over the outer socket, stores txLIst and shows a
 * failure dialog. Any exception is logged and shown in an error dialog instead of being thrown on.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.util.Date

internal class DeclineClickListener(
    val outer: sell_confirmation,
    private val countDownTimer: CountDownTimer,
    private val agree: Button,
    private val decline: Button,
    private val userData: List<UserData>,
    private val txLIst: TXListDataTx
) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            // Stop the countdown and lock both buttons first, so the timer stops ticking and a
            // second tap cannot send another answer.
            countDownTimer.cancel()
            agree.isEnabled = false
            decline.isEnabled = false
            val manager =
                outer.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes the notification posted under id 1234, if one is showing.
            manager.cancel(1234)
            var temp = ""
            var temp2 = ""
            val userData2 = outer.dbh.readData(outer.room)
            // Keeps the sCoin of the last row read for the room. If readData returns no rows, temp
            // stays empty and no branch below matches.
            for (i in userData2) {
                temp = i.sCoin
            }
            for (i in userData) {
                // Maps the coin name to a ticker and wallet address. For example, "Bitcoin" sets
                // temp2 to btcWalletAddress and temp to "BTC". An unmatched name leaves temp2
                // empty.
                when (temp) {
                    "Ethereum" -> {
                        temp2 = i.ethWalletAddress
                        temp = "ETH"
                    }
                    "Bitcoin" -> {
                        temp2 = i.btcWalletAddress
                        temp = "BTC"
                    }
                    "Liberty" -> {
                        temp2 = i.lesWalletAddress
                        temp = "LES"
                    }
                    "Wowbit" -> {
                        temp2 = i.lesWalletAddress
                        temp = "WWB"
                    }
                }
            }
            // Only the address is sent; the ticker in temp is not part of the event.
            outer.socket.emit("SellConfirmation", "no", outer.room, "Seller decline", temp2)
            // alert dialog
            val dialog1 = Dialog(outer)
            dialog1.setContentView(R.layout.dialog_box)
            val image1 = dialog1.findViewById(R.id.resultImage) as ImageView
            val textViewTitle1 = dialog1.findViewById(R.id.result) as TextView
            val textViewText1 = dialog1.findViewById(R.id.message) as TextView
            image1.setImageResource(R.drawable.cancel2red)
            textViewTitle1.text = "Failed!"
            textViewText1.text = outer.getString(R.string.declineText)
            val buttonOK1 = dialog1.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
            buttonOK1.setOnClickListener(OkayClickListener(dialog1))
            // Cancelling the dialog without pressing OK is handed to CancelListener with this
            // listener.
            dialog1.setOnCancelListener(CancelListener(this))
            // The transaction is stored before the dialog appears, so it is saved even if the user
            // never closes it.
            outer.dbh.insertTX(txLIst)
            dialog1.show()
            outer.commonLib.appendLog(outer.sdf.format(Date()).toString() + " - Successfully btnDecline onClickListener operation")

        } catch (e: Exception) {
            outer.commonLib.appendLog(outer.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + outer.javaClass.simpleName + " " + e.message)
            outer.commonLib.showErrorDialog(outer.applicationContext!!,"Error Occured","Button decline operatio failed")
        }
    }

}
