/*
 * Cancelling the task first stops any later runs of it. WOWOO is then started from the dialog's
 * own context, which needs the DialogInterface to be a Dialog, or the cast throws.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import java.util.TimerTask

/**
 * Cancel of the buyer's failure dialog: stops the confirmation task and returns to WOWOO on the
 * transaction fragment.
 */
class OnCancelHandler(private val task: TimerTask) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        task.cancel()
        val context = (dialog as Dialog).context
        context.startActivity(Intent(context, WOWOO::class.java).putExtra("changeFragment", "transaction"))
    }
}
