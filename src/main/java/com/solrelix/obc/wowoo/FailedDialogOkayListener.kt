/*
 * Holds the dialog it was built for and cancels that same dialog on any click, ignoring the
 * clicked view.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

/**
 * Okay on the failed-result dialog: cancelling runs its listener, which opens the transaction list.
 */
class FailedDialogOkayListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
