/*
 * Builds and shows a non-cancelable dialog whose only button, Exit, receives this runnable through
 * RootDialogClickListener so the listener can reach both the activity and the socket.
 */
package com.solrelix.obc.wowoo

import androidx.appcompat.app.AlertDialog

import io.socket.client.Socket

class RootDialogRunnable(val activity: pinActivity, val socket: Socket) : Runnable {
    /**
     * Creates and shows a dialog, so it must run on the UI thread; pinActivity posts it there with
     * runOnUiThread.
     */
    override fun run() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("incompatible devices OS!")
        builder.setCancelable(false)
        builder.setMessage("Sorry, we have detected some faulty in your phone device OS that might not compatible to use our Wowoo Portal.")

        // add the buttons
        builder.setPositiveButton("Exit", RootDialogClickListener(this))

        // create and show the alert dialog
        val dialog = builder.create()
        dialog.show()
    }
}
