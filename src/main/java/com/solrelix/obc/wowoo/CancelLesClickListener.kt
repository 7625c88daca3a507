/*
 * Shared button listener that cancels its dialog; a null dialog throws.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

object CancelLesClickListener: DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }
}
