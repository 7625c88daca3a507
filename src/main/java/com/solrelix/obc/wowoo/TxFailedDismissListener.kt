/*
 * Used by each result dialog in SellTxHashCallback; a click cancels, which triggers its navigation
 * listener.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View

class TxFailedDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.cancel()
    }
}
