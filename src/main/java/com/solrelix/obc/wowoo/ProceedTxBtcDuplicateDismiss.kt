/*
 * Cancels the dialog on tap, so the dialog's cancel listener also runs.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

internal class ProceedTxBtcDuplicateDismiss(private var dialog: Dialog) :
    View.OnClickListener {

    override fun onClick(v: View) {
        dialog.cancel()
    }

}
