/*
 * Keeps the activity and bundle as public properties. run only posts the runnable, so all view
 * work happens on the UI thread.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle

import java.util.TimerTask

/**
 * Timer task that moves the buy-success snackbar onto the UI thread.
 */
class NewUserBuySuccessTask(val activity: pinActivity, val bundle: Bundle) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(NewUserBuySuccessRunnable(this))
    }
}
