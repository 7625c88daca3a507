/*
 * Formats the balance with the owner's wwbFormatCoinDisplay helper and shows it with
 * toPlainString, so it has no exponent, and a WWB suffix.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

class WwbBalanceUiRunnable(private val callback: WwbBalanceCallback, private val res: String) : Runnable {
    override fun run() {

        //Format display value
        val d = callback.owner.commonLib.wwbFormatCoinDisplay(res)
        Wowbit.tvresultW?.text = BigDecimal(d).toPlainString() + " WWB"
    }
}
