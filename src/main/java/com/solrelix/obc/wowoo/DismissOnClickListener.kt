/*
 * Cancels the given dialog on any click, which also fires its cancel listener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class DismissOnClickListener(
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.cancel()
    }
}
