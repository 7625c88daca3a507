/*
 * Builds and shows an alert telling the user the profile was backed up locally. Its Ok button uses
 * the shared click listener, which cancels the dialog.
 */
package com.solrelix.obc.wowoo

import android.content.Context

import androidx.appcompat.app.AlertDialog

internal class BackupDialogRunnable(private val context: Context): Runnable
{
    override fun run() {
        val dialogBuilder = AlertDialog.Builder(context)

        dialogBuilder.setTitle("Profile has been backup!")
        // With cancel disabled, back presses and outside taps cannot close it, so Ok is the only
        // way out.
        dialogBuilder.setCancelable(false)

        dialogBuilder.setMessage(
            "Your profile has been successfully backed up to this phone local storage. " +
                    "\nPlease don't delete or lost the file as it may be important for profile recovery once you reinstall this app or migrate to another phone")

        dialogBuilder.setPositiveButton("Ok", BackupDialogClickListener)
        val btnAlert = dialogBuilder.create()
        btnAlert.show()
    }
}
