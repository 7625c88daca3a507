/*
 * Sends a non-empty balance result to the UI thread, and drops it when no activity is attached.
 */
package com.solrelix.obc.wowoo

class EthBalanceCallback(val owner: sell) : Function1<String, Unit> {
    override fun invoke(res: String) {
        if(res != "") {
            val act = owner.activity
            if (act != null) {
                act.runOnUiThread(EthBalanceUiRunnable(this, res))
            }
        }
    }
}
