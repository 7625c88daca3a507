/*
 * Opens WOWOO with changeFragment set to transaction when the inner-failure dialog is cancelled,
 * using the activity four outer levels up as context.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

internal class ProceedTxBtcInnerFailedCancel(
    private var outer: ProceedTxBtcInnerFailedRunnable
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        val intent = Intent(outer.outer.outer.outer, WOWOO::class.java)
        intent.putExtra("changeFragment", "transaction")
        outer.outer.outer.outer.startActivity(intent)
    }
}
