/*
 * Closes the given dialog through cancel(), so its cancel listener still runs.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class BalanceDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
