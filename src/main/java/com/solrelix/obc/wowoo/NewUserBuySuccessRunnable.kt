/*
 * Posted to the UI thread by NewUserBuySuccessTask; of the task, it reads only activity.
 */
package com.solrelix.obc.wowoo

/**
 * Shown with the activity's snackbar while the activity is still in front.
 */
class NewUserBuySuccessRunnable(private val task: NewUserBuySuccessTask) : Runnable {
    override fun run() {
        task.activity.showSnackbar("Waiting for seller confirmation")
    }
}
