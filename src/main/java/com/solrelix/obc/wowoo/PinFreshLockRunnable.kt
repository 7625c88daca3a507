/*
 * Shows a non-cancelable lock notice whose length is derived from the task's counter. Its only
 * button closes the app.
 */
package com.solrelix.obc.wowoo

import androidx.appcompat.app.AlertDialog

import kotlin.system.exitProcess

/**
 * minuteLocked is the lock counter, not minutes. Multiplying by 3 matches the 3-minute unit in
 * checkPinLock: a counter of 2 shows 6 minutes.
 */
class PinFreshLockRunnable(private val task: PinFreshLockTask) : Runnable {
    override fun run() {
        // Convert the lock counter into minutes
        val minutes: Int = task.minuteLocked.toInt() * 3

        val builder1 = AlertDialog.Builder(task.activity)
        builder1.setTitle("Your account has been locked!")
        builder1.setCancelable(false)
        builder1.setMessage("Due limit reached 3 tries on the PIN, your account has been locked for $minutes minutes. \nPlease try again later after the designated time ended.")

        // The dialog cannot be cancelled, so this button is the only way out, and it ends the
        // process.
        builder1.setPositiveButton("Ok") { _, _ ->
            task.activity.finish()
            // finish, moveTaskToBack and finishAffinity close the visible activities before
            // exitProcess ends the process with status -1.
            task.activity.moveTaskToBack(true)
            task.activity.finishAffinity()
            exitProcess(-1)
        }

        // create and show the alert dialog
        val dialog1 = builder1.create()
        dialog1.show()
    }
}
