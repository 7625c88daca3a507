/*
 * Calls cancel() rather than dismiss() on the dialog it holds, since only cancel() triggers the
 * OnCancelListener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

/**
 * Okay on the minimum-balance dialog: cancelling runs its listener, which opens the transaction list.
 */
class MinBalanceDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
