package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

/**
 * Reopens WOWOO asking it to show the transaction screen whenever the dialog is cancelled.
 */
class WaitingSellerCancelListener(private val seller: ProgressBarWaitingSeller): DialogInterface.OnCancelListener{
    override fun onCancel(dialog: DialogInterface?) {
        var intent = Intent(seller, WOWOO::class.java)
        intent.putExtra("changeFragment", "transaction")
        seller.startActivity(intent)
    }
}
