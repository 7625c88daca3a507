/*
 * run posts the snackbar runnable to the UI thread and returns, so the timer thread does no view
 * work itself.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle

import java.util.TimerTask

/**
 * Timer task that moves the returning-user buy-success snackbar onto the UI thread.
 */
class ReturningUserBuySuccessTask(val activity: pinActivity, val bundle: Bundle, val data : List<UserData>) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(ReturningUserBuySuccessRunnable(this))
    }
}
