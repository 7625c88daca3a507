/*
 * Exit handler for the incompatible-device dialog: it closes every activity of the task,
 * disconnects the socket, then ends the process.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

import kotlin.system.exitProcess

class RootDialogClickListener(private val task: RootDialogRunnable) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        task.activity.finish()
        task.activity.moveTaskToBack(true)
        task.activity.finishAffinity()
        task.socket.disconnect()
        exitProcess(-1)
    }
}
