/*
 * Dialog button listener that cancels the dialog it belongs to.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

object CancelClickListener: DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }
}
