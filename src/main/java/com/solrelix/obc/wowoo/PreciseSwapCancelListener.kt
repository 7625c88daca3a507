/*
 * The negative-button listener for the precise swap dialog, which cancels that dialog.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

object PreciseSwapCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
