/*
 * Click handler held with a ProceedTxWwbInvalidRunnable. It reaches the activity and bottom
 * navigation through three outer links, selects the transaction tab, adds a new transaction
 * fragment, then dismisses the dialog.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import androidx.fragment.app.Fragment

class ProceedTxWwbOkClickListener(
    private val outer: ProceedTxWwbInvalidRunnable,
    private val dialog: Dialog
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        outer.outer.outer.bnv.selectedItemId = R.id.navigation_transaction
        val transaction = transaction.newInstance()
        outer.outer.outer.wowoo.addFragment(transaction as Fragment)
        dialog.dismiss()
    }
}
