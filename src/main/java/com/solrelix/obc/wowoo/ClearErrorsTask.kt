/*
 * Same hand-off as ClearErrorsAgainTask, posting ClearErrorsUiRunnable, and it does nothing
 * without an activity.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

//CLEAR THE ERRORS
class ClearErrorsTask(var owner: SellAmountWatcherTask) : TimerTask() {
    override fun run() {
        owner.owner.owner.activity?.runOnUiThread(ClearErrorsUiRunnable(this))
    }
}
