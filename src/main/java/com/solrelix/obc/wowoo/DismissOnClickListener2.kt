/*
 * Cancels its dialog on any click; cancel() then triggers any cancel listener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class DismissOnClickListener2(
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.cancel()
    }
}
