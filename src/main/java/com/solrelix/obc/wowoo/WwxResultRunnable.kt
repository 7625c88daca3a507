/*
 * Shows the given decimal string as a plain WWX amount in Wowooex's result view.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

internal class WwxResultRunnable(private val res: String) : Runnable {

    override fun run() {
        Wowooex.tvresultE?.setText(BigDecimal(res).toPlainString() + " WWX")
    }
}
