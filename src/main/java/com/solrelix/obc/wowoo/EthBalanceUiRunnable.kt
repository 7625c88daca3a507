/*
 * Formats the balance with the owner's formatCoinDisplay8Decimal helper and shows it with
 * toPlainString, so it has no exponent, and an ETH suffix.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

class EthBalanceUiRunnable(private val callback: EthBalanceCallback, private val res: String) : Runnable {
    override fun run() {

        // Format display value
        val d = callback.owner.commonLib.formatCoinDisplay8Decimal(res)
        Ethereum.tvresultE?.text = BigDecimal(d).toPlainString() + " ETH"
    }
}
