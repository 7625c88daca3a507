/*
 * Closes a dialog by cancelling it when its button is pressed.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

internal object BackupDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }
}
