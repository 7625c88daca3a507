/*
 * Shows the given decimal string as a plain WWB amount in Wowbit's result view.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

internal class WwbResultRunnable(private val res: String) : Runnable {

    override fun run() {
        Wowbit.tvresultW?.setText(BigDecimal(res).toPlainString() + " WWB")
    }
}
