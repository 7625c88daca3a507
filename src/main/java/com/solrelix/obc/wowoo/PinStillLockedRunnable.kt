/*
 * Same dialog as the fresh lock, but its text says "still locked" and it uses the count as minutes
 * directly.
 */
package com.solrelix.obc.wowoo

import androidx.appcompat.app.AlertDialog

import kotlin.system.exitProcess

/**
 * minuteLocked is already the minutes left from checkPinLock, so the factor is 1. Its only button
 * ends the process.
 */
class PinStillLockedRunnable(private val task: PinStillLockedTask) : Runnable {
    override fun run() {
        // toInt throws on non-numeric text. Multiplying by 1 leaves the value unchanged, so "4"
        // shows 4 minutes.
        val minutes: Int = task.minuteLocked.toInt() * 1
        val builder = AlertDialog.Builder(task.activity)
        builder.setTitle("Your account has been locked!")
        builder.setCancelable(false)
        builder.setMessage("Due limit reached 3 tries on the PIN, your account is still locked for $minutes minutes. \nPlease try again later after the designated time ended.")

        // Because setCancelable is false, this button is the only way out, and it ends the
        // process.
        builder.setPositiveButton("Ok") { _, _ ->
            task.activity.finish()
            task.activity.moveTaskToBack(true)
            task.activity.finishAffinity()
            exitProcess(-1)
        }

        // create and show the alert dialog
        val dialog1 = builder.create()
        dialog1.show()
    }
}
