package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * Timer task that moves the still-locked dialog onto the UI thread.
 */
class PinBlockTimerTask2(val activity: pinActivity, val minuteLocked : String) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(PinBlockRunnable2(this))
    }
}
