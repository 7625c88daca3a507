/*
 * Formats two decimal strings as plain BTC amounts and shows them in Bitcoin's two result views
 * when run.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

internal class BtcResultRunnable(private val res: String, private val resUn: String) : Runnable {

    override fun run() {
        Bitcoin.tvresult?.setText(BigDecimal(res).toPlainString() + " BTC")
        Bitcoin.tvresultUn?.setText(BigDecimal(resUn).toPlainString() + " BTC)")
    }
}
