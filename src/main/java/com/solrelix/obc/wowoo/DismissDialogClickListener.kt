/*
 * On click, cancels the given dialog, which also runs any cancel listener set on it.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
