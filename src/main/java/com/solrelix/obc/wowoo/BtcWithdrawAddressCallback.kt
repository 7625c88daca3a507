/*
 * Handles the answer of the BTC address check that BtcWithdrawBalanceCallback starts. A rejected
 * address writes an error under the address field. Any other answer posts
 * BtcWithdrawConfirmRunnable, which reaches the form through this callback's outer chain.
 */
package com.solrelix.obc.wowoo

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Lambda

internal class BtcWithdrawAddressCallback(val outer: BtcWithdrawBalanceCallback) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(args: String) {
        // The literal "false" means the address is invalid; any other value continues to
        // confirmation.
        if (args == "false") {
            val errorAddress = outer.outer.outer.requireView().findViewById<View>(R.id.errorAddress) as TextView
            errorAddress.text = "Invalid send address"
        } else {
            // Validation may reply on a background thread, so the dialog is posted to the UI
            // thread.
            outer.outer.outer.activity!!.runOnUiThread(BtcWithdrawConfirmRunnable(this))
        }
    }
}
