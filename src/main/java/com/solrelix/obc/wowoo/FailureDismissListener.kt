/*
 * On click, cancels the dialog it wraps rather than only dismissing it.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class FailureDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
