/*
 * Shows a dialog telling the user the app is outdated. Because setCancelable is false, the dialog
 * can only be left by pressing one of its two buttons. "Update" opens the URL in the ps string
 * resource with ACTION_VIEW. "Cancel" starts the splash_screen activity. Since the dialog is built
 * on the given Activity, run must be called on its UI thread.
 */
package com.solrelix.obc.wowoo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

class ShowVersionDialogTask(private val sellConfirmation: Activity) : Runnable {
    override fun run() {
        val builder = AlertDialog.Builder(sellConfirmation)
        builder.setTitle("Outdated version!")
        builder.setCancelable(false)
        builder.setMessage("Please update your application to the latest version.")
        builder.setPositiveButton("Update") { _, _ ->
            val uri = Uri.parse(sellConfirmation.getString(R.string.ps))
            val googlePlay = Intent(Intent.ACTION_VIEW, uri)
            val bundle = Bundle()
            // The flag is added as an extra on the view intent, so the choice of handler still
            // rests on the URI alone.
            bundle.putBoolean("new_window", true)
            googlePlay.putExtras(bundle)
            sellConfirmation.startActivity(googlePlay)
        }
        builder.setNegativeButton("Cancel") { _, _ ->
            val activityIntent = Intent(sellConfirmation, splash_screen::class.java)
            sellConfirmation.startActivity(activityIntent)
        }
        builder.create().show()
    }
}
