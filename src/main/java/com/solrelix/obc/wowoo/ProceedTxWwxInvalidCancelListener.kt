/*
 * Handles cancelling the tampered-transaction dialog, by back press or outside touch, the same way
 * as its Okay button: it selects the transaction tab, adds a new transaction fragment, then
 * dismisses.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import androidx.fragment.app.Fragment

internal class ProceedTxWwxInvalidCancelListener(
    val outer: ProceedTxWwxInvalidRunnable,
    val dialog: Dialog
) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        outer.outer.outer.bnv.setSelectedItemId(R.id.navigation_transaction)
        val frag: Fragment = transaction.newInstance()
        outer.outer.outer.outer.addFragment(frag)
        dialog.dismiss()
    }
}
