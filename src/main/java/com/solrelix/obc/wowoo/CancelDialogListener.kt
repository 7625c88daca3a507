/*
 * Cancels the dialog it holds on click, which also fires that dialog's cancel listener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

internal class CancelDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()

    }
}
