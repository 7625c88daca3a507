/*
 * Provides one stateless Cancel handler, shared by every BTC withdrawal confirmation dialog.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface

internal object BtcWithdrawCancelListener : DialogInterface.OnClickListener {

    /**
     * Cancel only closes the dialog; no record is stored.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
