/*
 * Takes the raw-transaction result string and posts a SellResultRunnable carrying it to the
 * activity's UI thread.
 */
package com.solrelix.obc.wowoo

class RawTxCallback(val outer: BalanceCallback, private val calcFee: Double) : (String) -> Unit {
    override fun invoke(res: String) {
        outer.outer.outer.outer.outer.runOnUiThread(SellResultRunnable(this, res))
    }
}
