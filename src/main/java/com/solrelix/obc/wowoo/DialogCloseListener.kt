/*
 * Cancels its dialog on click, firing any cancel listener set on it.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class DialogCloseListener(private val dialog: Dialog): View.OnClickListener {
    override fun onClick(p0: View?) {
        dialog.cancel()
    }

}
