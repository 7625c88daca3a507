/*
 * The negative-button listener for the swap confirmation dialog, which cancels that dialog.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

object SwapCancelListener: DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
