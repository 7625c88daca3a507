/*
 * Builds and shows a dialog only when the task's result equals "Failed"; any other result does
 * nothing. Update opens the URI held in the ps string resource with a view intent, while Cancel
 * finishes the activity and those below it sharing its affinity, then ends the process.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import kotlin.system.exitProcess

class VersionDialogRunnable(private val task: VersionDialogTimerTask) : Runnable {
    override fun run() {
        if (task.result == "Failed") {
            val builder = AlertDialog.Builder(task.activity)
            builder.setTitle("Outdated version!")
            // Not cancelable, so Back or outside taps cannot close it and a button must be chosen.
            builder.setCancelable(false)
            builder.setMessage("Please update your application to the latest version.")

            // add the buttons
            builder.setPositiveButton("Update") { _, _ ->
                val uri = Uri.parse(task.activity.getString(R.string.ps))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                val bundle = Bundle()
                bundle.putBoolean("new_window", true)
                intent.putExtras(bundle)
                task.activity.startActivity(intent)
            }
            builder.setNegativeButton("Cancel") { _, _ ->
                task.activity.finish()
                task.activity.moveTaskToBack(true)
                task.activity.finishAffinity()
                // Exits with status -1 after finishing, stopping the whole process.
                exitProcess(-1)
            }

            // create and show the alert dialog
            val dialog = builder.create()
            dialog.show()
        }
    }
}
