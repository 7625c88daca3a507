/*
 * Dismisses the given dialog when the view it is attached to is clicked.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class ErrorDialogListener(private val dialogBuilder: Dialog): View.OnClickListener {

    override fun onClick(view: View) {
        dialogBuilder.dismiss()
    }
}
