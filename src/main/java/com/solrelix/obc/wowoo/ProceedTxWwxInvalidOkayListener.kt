/*
 * Okay-button handler for the tampered-transaction dialog: it selects the transaction tab, adds a
 * fresh transaction fragment through the activity and dismisses the dialog it was given.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment

internal class ProceedTxWwxInvalidOkayListener(
    val outer: ProceedTxWwxInvalidRunnable,
    val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        outer.outer.outer.bnv.setSelectedItemId(R.id.navigation_transaction)
        val frag: Fragment = transaction.newInstance()
        outer.outer.outer.outer.addFragment(frag)
        dialog.dismiss()
    }
}
