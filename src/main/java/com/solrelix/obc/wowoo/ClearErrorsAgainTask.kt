/*
 * Task for a timer thread that passes clearing of the error labels to the activity's UI thread.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

//CLEAR THE ERRORS AGAIN
class ClearErrorsAgainTask(var owner: SellAmountWatcherTask) : TimerTask() {
    override fun run() {
        // Nothing happens when activity is null.
        owner.owner.owner.activity?.runOnUiThread(ClearErrorsAgainUiRunnable(this))
    }
}
