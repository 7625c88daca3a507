/*
 * Cancel listener for the success dialog that opens the WOWOO activity with changeFragment set to
 * "transaction", using the seller screen reached through the runnable's callback chain.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

class LesSuccessCancelListener(val successRunnable: LesSuccessRunnable) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        val intent = Intent(successRunnable.broadcast.validate.runnable.callback.seller, WOWOO::class.java)
        intent.putExtra("changeFragment", "transaction")
        successRunnable.broadcast.validate.runnable.callback.seller.startActivity(intent)
    }
}
