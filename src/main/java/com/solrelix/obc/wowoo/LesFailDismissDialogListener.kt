/*
 * Cancels the failure dialog on click, so its cancel listener runs.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class LesFailDismissDialogListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
