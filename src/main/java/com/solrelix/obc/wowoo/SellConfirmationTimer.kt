/*
 * Counts down on a TextView and handles the case where the seller lets the countdown expire. Each
 * tick shows the whole seconds remaining. On finish it cancels notification 1234, sets the display
 * to "0", and shows a "You ignore buyer request" failure dialog. Cancelling that dialog opens
 * WOWOO on the transaction fragment. Any exception during finish is logged through owner.commonLib
 * and shown as an error dialog.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.util.Date

class SellConfirmationTimer(
    private val owner: sell_confirmation,
    private val number: TextView,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 9500 ms shows "9" and 999 ms shows "0".
        number.text = "" + millisUntilFinished / 1000
    }

    @SuppressLint("SetTextI18n")
    override fun onFinish() {
        // Failures here are caught so they are logged and reported rather than thrown out of the
        // timer callback.
        try {
            val mNotifyMgr: NotificationManager =
                owner.getApplicationContext()
                    .getSystemService(
                        "notification"
                    ) as NotificationManager
            // Removes the notification with id 1234 before the failure dialog is shown.
            mNotifyMgr.cancel(1234)
            number.text = "0"
            val dialog = Dialog(owner)
            dialog.setContentView(R.layout.dialog_box)
            val resultImage = dialog.findViewById<View>(R.id.resultImage) as ImageView
            val result = dialog.findViewById<View>(R.id.result) as TextView
            val message = dialog.findViewById<View>(R.id.message) as TextView
            resultImage.setImageResource(R.drawable.cancel2red)
            result.text = "Failed!"
            message.text = "You ignore buyer request"
            val okay = dialog.findViewById<View>(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
            okay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog.cancel()
                }
            })
            // Cancelling by OK or otherwise sends the user back to the transaction fragment.
            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    val intent = Intent(owner, WOWOO::class.java)
                    intent.putExtra("changeFragment", "transaction")
                    owner.startActivity(intent)
                }
            })

            dialog.show()
            // Logged only after show() returns without throwing.
            owner.commonLib.appendLog(
                "" + owner.sdf.format(
                    Date()
                ) + " - Successfully countDownTimer onFinish operation"
            )
        } catch (e: Exception) {
            // The line number comes from a new Exception built here, so it points at this logging
            // line rather than where e was thrown.
            owner.commonLib
                .appendLog(
                    "" + owner.sdf.format(Date()) + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message
                )
            owner.commonLib
                .showErrorDialog(
                    owner.applicationContext,
                    "Error Occured",
                    "Count down timer operation failed"
                )
        }
    }
}
