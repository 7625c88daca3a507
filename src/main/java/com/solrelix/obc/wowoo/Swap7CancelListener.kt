/*
 * Cancels the given dialog on click, which also fires any cancel listener it has.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class Swap7CancelListener(private val dialog: Dialog): View.OnClickListener {

    override fun onClick(view: View) {
        dialog.cancel()
    }
}
