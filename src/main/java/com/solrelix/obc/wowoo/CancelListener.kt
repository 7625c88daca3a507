/*
 * Starts WOWOO on its transaction fragment when the decline dialog is cancelled by back, an
 * outside touch or cancel(). The listener's outer serves as the context.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

/**
 * Closing the decline dialog opens the transaction list, where the declined sale is stored.
 */
internal class CancelListener(private val listener: DeclineClickListener) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        listener.outer.startActivity(Intent(listener.outer, WOWOO::class.java).putExtra("changeFragment", "transaction"))
    }
}
