/*
 * Cancels the dialog on any click, which also runs its cancel listener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class DismissDialogListener2(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        dialog.cancel()
    }
}
