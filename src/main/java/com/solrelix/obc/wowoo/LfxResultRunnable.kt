/*
 * Shows the given decimal string as a plain LFX amount in Lifex's result view.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

internal class LfxResultRunnable(private val res: String) : Runnable {

    override fun run() {
        Lifex.tvresultE?.setText(BigDecimal(res).toPlainString() + " LFX")
    }
}
