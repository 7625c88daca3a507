package com.solrelix.obc.wowoo

/**
 * Same message as the new-user buy flow.
 */
class AuthSuccessLetRunnable2(private val task: AuthSuccessLetTask2) : Runnable {
    override fun run() {
        task.activity.showSnackbar("Waiting for seller confirmation")
    }
}
