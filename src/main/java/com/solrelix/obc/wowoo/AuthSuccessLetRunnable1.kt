package com.solrelix.obc.wowoo

/**
 * Shown with the activity's snackbar while the activity is still in front.
 */
class AuthSuccessLetRunnable1(private val task: AuthSuccessLetTask1) : Runnable {
    override fun run() {
        task.activity.showSnackbar("Waiting for seller confirmation")
    }
}
