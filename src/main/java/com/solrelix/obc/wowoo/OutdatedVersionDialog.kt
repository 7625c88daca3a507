/*
 * When run, shows an alert on the owner activity asking the user to update. Update opens the URI
 * held in the ps string resource with a view intent, and Cancel starts splash_screen.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

class OutdatedVersionDialog(val owner: ProgressBarWaitingSeller) : Runnable {
    override fun run() {
        val builder = AlertDialog.Builder(owner)
        builder.setTitle("Outdated version!")
        // Back presses and outside taps cannot dismiss the dialog, so the user has to pick one of
        // the two buttons.
        builder.setCancelable(false)
        builder.setMessage("Please update your application to the latest version.")
        builder.setPositiveButton("Update") { _, _ ->
            val uri = Uri.parse(owner.getString(R.string.ps))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val b = Bundle()
            b.putBoolean("new_window", true)
            intent.putExtras(b)

            owner.startActivity(intent)
        }

        builder.setNegativeButton("Cancel") { _, _ ->
            val intent = Intent(owner, splash_screen::class.java)
            owner.startActivity(intent)
        }

        builder.create().show()
    }
}
