/*
 * Click listener that cancels the dialog, which triggers its cancel listener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class LesDismissDialogListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
