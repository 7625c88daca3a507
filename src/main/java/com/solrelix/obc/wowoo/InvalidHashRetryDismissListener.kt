/*
 * Cancels its dialog when clicked; the view argument may be null and is not used.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class InvalidHashRetryDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.cancel()
    }
}
