/*
 * Any cancel of the dialog, whether by button, back press or outside tap, starts WOWOO with
 * changeFragment set to "transaction". It is started from the activity reached through the
 * runnable's enclosing objects.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

/**
 * Closing the failed-balance dialog opens the transaction list, where the failed sale is stored.
 */
internal class FailedBalanceCancelListener(private val runnable: FailedBalanceRunnable) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        val activity = runnable.outer.outer.outer.outer.outer
        activity.startActivity(Intent(activity, WOWOO::class.java).putExtra("changeFragment", "transaction"))
    }
}
