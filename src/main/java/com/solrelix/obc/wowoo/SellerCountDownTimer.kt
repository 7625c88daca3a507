/*
 * Runs only when the countdown expires, because ticks are ignored. It tells the socket server to
 * end the seller's room, then shows a failure dialog. Cancelling that dialog starts the main
 * activity with a changeFragment extra of trades. The seller activity supplies the room ID, the
 * log helper and the date format.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.socket.client.Socket

import java.util.Date

class SellerCountDownTimer(private val seller: ProgressBarWaitingSeller, private val socket: Socket, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval)  {

    override fun onTick(millisUntilFinished: Long) {
        // not used
    }

    override fun onFinish() {
        //When timer is finished
        try {
            // The end signal goes out before the dialog is built, so the server is told even if
            // the dialog code below throws.
            socket.emit("EndTransaction", seller.roomID)


            val dialog = Dialog(seller)
            dialog.setContentView(R.layout.buy_failed)

            // These casts assume the buy_failed layout holds views of these types; a mismatch
            // throws and is logged in the catch.
            val header = dialog.findViewById<View>(R.id.textView3) as TextView
            val message = dialog.findViewById<View>(R.id.message) as TextView
            val button = dialog.findViewById<View>(R.id.btnOkaylah) as Button

            header.text = "Transaction failed: "
            message.text = "No response from the seller after 30 seconds. You can continue with another transaction."
            header.text = "Transaction failed: "

            //button click listener
            //For cancel event
            button.setOnClickListener(object: View.OnClickListener{
                // The button cancels rather than dismisses, so the cancel listener below runs and
                // leaves this screen.
                override fun onClick(view: View?) {
                    dialog.cancel()
                }
            })

            //set cancel listener to return to the trades screen
            dialog.setOnCancelListener(object: DialogInterface.OnCancelListener{
                override fun onCancel(dialog2: DialogInterface?) {
                    var intent = Intent(seller, WOWOO::class.java)
                    intent.putExtra("changeFragment", "trades")
                    seller.startActivity(intent)
                }
            })

            dialog.show()
            seller.commonLib.appendLog(seller.sdf.format(Date()).toString() + " - " + "Successfully countDownTimer onFinish operation")
        }
        catch (ex:Exception){
            // Any failure is logged with a timestamp, the class name and the message, and an error
            // dialog is shown.
            seller.commonLib.appendLog(seller.sdf.format(Date()).toString() + " - " + "Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName+" "+ex.message.toString())
            seller.commonLib.showErrorDialog(seller.applicationContext,"Error Occured","countdown timer operation failed")

        }
    }

}
