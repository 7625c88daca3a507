/*
 * Receives the address-check result for an ETH withdrawal. A failed check writes an error under
 * the address field. Any other result posts the confirmation runnable to the UI thread, passing
 * this callback, which carries the fee.
 */
package com.solrelix.obc.wowoo

import android.view.View
import android.widget.TextView
import java.math.BigDecimal
import kotlin.jvm.internal.Lambda

/**
 * Carries the fee estimated earlier so the dialog shows the same value that was checked.
 */
internal class EthWithdrawAddressCallback(
    val outer: WithdrawEthBalanceCallback,
    val estimateFee: BigDecimal
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(args: String) {
        // "false" marks an invalid address; other results open the confirmation dialog on the UI
        // thread.
        if (args == "false") {
            val errorAddress = outer.outer.outer.requireView().findViewById<View>(R.id.errorAddress) as TextView
            errorAddress.text = "Address not valid!"
        } else {
            // activity!! throws if the fragment detached before the result arrived.
            outer.outer.outer.activity!!.runOnUiThread(EthWithdrawConfirmRunnable(this))
        }
    }
}
