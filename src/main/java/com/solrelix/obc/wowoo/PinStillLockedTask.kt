/*
 * Holds the activity and the raw minute text until the timer fires, then posts the runnable to the
 * UI thread.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * Timer task that moves the still-locked dialog onto the UI thread.
 */
class PinStillLockedTask(val activity: pinActivity, val minuteLocked : String) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(PinStillLockedRunnable(this))
    }
}
