/*
 * Builds a dialog, so it must run on the UI thread. It first cancels notification id 1234, which
 * removes a notification only if it was posted under that same id. It then shows a non-cancelable
 * dialog, so Okay is the only way out.
 */
package com.solrelix.obc.wowoo

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog

/**
 * Runs when the server sends showCancel for the trade the seller agreed to: the heads-up
 * notification goes and the seller is told the trade was cancelled (args[0], when sent, says why);
 * Okay opens the transaction list.
 */
class Notification(private val activity: sell_confirmation, private val args: Array<out Any?>) : Runnable {
    override fun run() {
        (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(1234)
        AlertDialog.Builder(activity)
            .setTitle("Transaction cancelled")
            .setMessage(if (args.isNotEmpty()) args[0].toString() else "The buyer has cancelled the transaction.")
            .setCancelable(false)
            .setPositiveButton("Okay") { _, _ ->
                activity.startActivity(Intent(activity, WOWOO::class.java).putExtra("changeFragment", "transaction"))
            }
            .show()
    }
}
