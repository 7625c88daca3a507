/*
 * Closes whichever dialog it is attached to, whatever button was clicked.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
