/*
 * Shows the given decimal string as a plain ETH amount in Ethereum's result view.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

internal class EthResultRunnable(private val res: String) : Runnable {

    override fun run() {
        Ethereum.tvresultE?.setText(BigDecimal(res).toPlainString() + " ETH")
    }
}
