/*
 * When its dialog is cancelled, it starts WOWOO with changeFragment set to transaction, using the
 * object six parents up as both context and launcher.
 */
package com.solrelix.obc.wowoo

import android.content.DialogInterface
import android.content.Intent

class ReturnToTransactionListener2 (private val parent: EthDuplicateAltCallback) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface) {
        val intent = Intent (this.parent.parent.parent.parent.parent.parent, WOWOO::class.java)
        intent.putExtra("changeFragment", "transaction")
        this.parent.parent.parent.parent.parent.parent.startActivity(intent)
    }
}
