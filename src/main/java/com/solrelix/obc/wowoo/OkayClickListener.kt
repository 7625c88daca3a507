/*
 * Shared by any result dialog: it holds one dialog and cancels that same dialog on click.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

/**
 * Okay on a result dialog: cancelling runs the dialog's cancel listener.
 */
class OkayClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
