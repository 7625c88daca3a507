/*
 * Passes the owning screen and both balance texts to BtcBalanceRunnable and runs it inline, on
 * whichever thread runs this one.
 */
package com.solrelix.obc.wowoo

/**
 * Shows a refreshed BTC balance (res) and its unconfirmed part (source) on the sell screen's
 * Bitcoin page.
 */
class BalanceNumericUiRunnable(private val callback: BalanceNumericCallback, private val res: String, private val source: String) : Runnable {
    override fun run() {
        BtcBalanceRunnable(callback.owner, res, source).run()
    }
}
