/*
 * Click listener that cancels its dialog; EthDuplicateRunnable puts it on the OK button.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class DialogCancelClick3 (private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        this.dialog.cancel()
    }
}
