/*
 * Shows a dialog that cannot be dismissed by back or an outside touch, so its two buttons are the
 * only way on. Update opens the app's store page through the activity, and Cancel starts the
 * splash screen through the context. It is a Runnable so a caller can post it to the UI thread.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * The context builds the dialog and starts the splash screen. The activity is used only to start
 * the store intent.
 */
class VersionDialogContextRunnable(
    private val context: Context,
    private val activity: FragmentActivity
): Runnable {

    /**
     * Builds and shows the dialog on whatever thread runs it, so it must be run on the UI thread.
     */
    override fun run() {

        val versionDialog = AlertDialog.Builder(context)
        versionDialog.setTitle("Outdated version!")
        // Back press and outside touches are ignored, so the user must choose Update or Cancel.
        versionDialog.setCancelable(false)
        versionDialog.setMessage("Please update your application to the latest version.")
        versionDialog.setPositiveButton("Update") { _, i ->

            val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.solrelix.obc.WOWOO")
            // ACTION_VIEW lets the system pick an installed app that can open the URI. If no app
            // can handle it, startActivity throws.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // The "new_window" flag goes along as an extra for whichever app handles the store
            // link.
            val bundle = Bundle()
            bundle.putBoolean("new_window", true)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

        // Cancel does not close the app; it carries on to the splash screen.
        versionDialog.setNegativeButton("Cancel") { _, i ->

            // Start splash screen
            ContextCompat.startActivity(context, Intent(context, splash_screen::class.java), null)
        }

        // create() builds the dialog from the builder's settings, and show() displays it.
        // AlertDialog closes itself after a button's listener runs, so neither listener dismisses
        // it.
        val dialog = versionDialog.create()
        dialog.show()
    }
}
