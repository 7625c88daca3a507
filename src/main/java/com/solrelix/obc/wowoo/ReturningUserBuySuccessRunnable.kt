/*
 * Run on the UI thread by ReturningUserBuySuccessTask; it reads only the activity.
 */
package com.solrelix.obc.wowoo

/**
 * Same message as the new-user buy flow.
 */
class ReturningUserBuySuccessRunnable(private val task: ReturningUserBuySuccessTask) : Runnable {
    override fun run() {
        task.activity.showSnackbar("Waiting for seller confirmation")
    }
}
