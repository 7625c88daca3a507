/*
 * Cancels the dialog on tap, so ProceedTxBtcInnerFailedCancel runs and navigation follows.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

internal class ProceedTxBtcInnerFailedDismiss(private var dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
