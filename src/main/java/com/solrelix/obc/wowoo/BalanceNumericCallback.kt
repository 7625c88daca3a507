/*
 * Passes a result and its source to a UI-thread runnable, but only when an activity is attached.
 */
package com.solrelix.obc.wowoo

class BalanceNumericCallback(val owner: sell) : Function2<String, String, Unit> {
    override fun invoke(res: String, source: String) {
        if(res != "") {
            // Plain decimals only: "12" and "-0.5" pass, while "1e5" and ".5" are dropped.
            if (res.matches("-?\\d+(\\.\\d+)?".toRegex())) {
                val act = owner.activity
                if (act != null) {
                    act.runOnUiThread(BalanceNumericUiRunnable(this, res, source))
                }
            }
        }
    }
}
