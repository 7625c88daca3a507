package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * Timer task that moves the fresh-lock dialog onto the UI thread.
 */
class PinBlockTimerTask1(val activity: pinActivity, val minuteLocked : String) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(PinBlockRunnable1(this))
    }
}
