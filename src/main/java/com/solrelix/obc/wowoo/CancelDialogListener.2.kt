package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

/**
 * Cancels rather than dismisses, so any cancel listener on the dialog also runs.
 */
class CancelDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }

}
