/*
 * Acts on an address-check result: "false" shows an error under the address field; any other value
 * posts ConfirmRunnable, given this callback, to the UI thread.
 */
package com.solrelix.obc.wowoo

import android.widget.TextView
import java.math.BigDecimal

class AddressCheckCallback(
    val outer: LesBalanceCallback,
    val estimateFee: BigDecimal

) : (String) -> Unit {
    override fun invoke(result: String) {
        if (result == "false") {
            outer.outer.fragment.requireView().findViewById<TextView>(R.id.errorAddress).text =
                "Address not valid!"
            return
        }

        outer.outer.fragment.activity!!.runOnUiThread (
            ConfirmRunnable(this)
        )

    }
}
