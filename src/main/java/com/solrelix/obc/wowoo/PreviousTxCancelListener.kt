/*
 * When its dialog is cancelled, starts WOWOO with "changeFragment" set to "transaction". It uses
 * the runnable's outer chain as the context, which is the same object that created the dialog.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

internal class PreviousTxCancelListener(private val outer: PreviousTxRunnable) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        val sell = Intent(
            outer.outer.outer.outer.outer.outer.outer.outer.outer.outer,
            WOWOO::class.java
        )
        sell.putExtra("changeFragment", "transaction")
        outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.startActivity(sell)
    }
}
