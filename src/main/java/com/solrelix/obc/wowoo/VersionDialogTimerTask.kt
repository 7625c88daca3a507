/*
 * Moves from a Timer thread to the UI thread to show the version dialog.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

public class VersionDialogTimerTask(val activity: pinActivity, val result: String) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(VersionDialogRunnable(this))
    }
}
