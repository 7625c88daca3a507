/*
 * Starts WOWOO from owner.activity on its default fragment. This listener does not finish the
 * confirmation activity.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

/**
 * On cancel, starts WOWOO without a "changeFragment" extra, unlike the dialogs in AgreeRunnable.
 */
class SellConfirmationCancelListener(private val owner: SellDeclineScope): DialogInterface.OnCancelListener {
    override fun onCancel(p0: DialogInterface?) {
        val intent = Intent(owner.activity, WOWOO::class.java)
        owner.activity.startActivity(intent)
    }
}
