/*
 * Callback that takes a LES balance string and, unless it is empty, formats it and sets it on
 * Liberty's balance view on the UI thread.
 */
package com.solrelix.obc.wowoo

import java.math.BigDecimal

class RefreshCurrentBalanceCallback(private val sell: sell) : (String) -> Unit {
    override fun invoke(res: String) {
        if (res != "") {
            sell.activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    val bat: String = sell.commonLib.formatCoinDisplay8Decimal(res)
                    // toPlainString keeps the amount out of exponent notation.
                    Liberty.tvresultE?.text = BigDecimal(bat).toPlainString() + " LES"
                }
            })
        }
    }
}
