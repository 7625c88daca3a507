/*
 * When a dialog is cancelled, starts the main activity from sell_confirmation with a
 * changeFragment extra set to transaction.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

class TransactionCancelListener(private val activity: sell_confirmation) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        val intent = Intent(activity, WOWOO::class.java)
        intent.putExtra("changeFragment", "transaction")
        activity.startActivity(intent)
    }
}
