/*
 * Cancels the success dialog on tap, which triggers its cancel listener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

internal class ProceedTxBtcSuccessDismiss(private var dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
