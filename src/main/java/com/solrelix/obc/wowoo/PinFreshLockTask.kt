/*
 * Passes minuteLocked through as text; the runnable converts it to minutes.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * Timer task that moves the fresh-lock dialog onto the UI thread.
 */
class PinFreshLockTask(val activity: pinActivity, val minuteLocked : String) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(PinFreshLockRunnable(this))
    }
}
