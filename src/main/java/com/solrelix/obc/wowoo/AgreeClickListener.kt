/*
 * Handles the seller's agree tap: it locks both buttons, clears notification 1234, stops the
 * countdown and asks BTCfunction whether the buyer is still online. The reply lands in a shared
 * holder, which AgreeRunnable reads one second later to choose between sending coins and recording
 * a failure.
 */
package com.solrelix.obc.wowoo

import android.app.NotificationManager
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import java.util.Date
import kotlin.jvm.internal.Ref

class AgreeClickListener(
    val activity: sell_confirmation,
    private val decline: Button,
    private val agree: Button,
    val countDownTimer: CountDownTimer,
    val userData: List<UserData>,
    val txList: TXListDataTx): View.OnClickListener {
    // The sell chains reach the activity and the sale record under these names.
    val outer get() = activity
    val txLIst get() = txList

    override fun onClick(v: View?) {
        try{
            // Both buttons are disabled first so that a second tap cannot start another check or a
            // decline.
            decline.isEnabled = false
            agree.isEnabled = false

            val notificationManager = activity.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(1234)

            val result = Ref.ObjectRef<String>()
            result.element = ""
            countDownTimer.cancel()
            val btcF = BTCfunction()
            btcF.checkBuyerOnline(activity.socket, activity.room, activity.applicationContext!!) { res ->
                result.element = res
            }
            // After 1000 ms the runnable reads whatever the callback has stored. If no reply has
            // arrived by then, the holder is still empty and the sale is handled as if the buyer
            // had left.
            Handler().postDelayed(AgreeRunnable(this, result, notificationManager),1000)
            activity.commonLib.appendLog("${activity.sdf.format(Date())} - Successfully btnAgree onClickListener operation")
        }catch (e:Exception){
            activity.commonLib.appendLog("${activity.sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${activity.javaClass.simpleName} ${e.message}")
            activity.commonLib.showErrorDialog(activity.applicationContext!!, "Error Occured","Button agree  operation failed")
        }
    }
}
