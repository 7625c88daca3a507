/*
 * Cancels the dialog on click, which fires any cancel listener set on it.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class DialogCancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
