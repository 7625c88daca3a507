/*
 * Timer task that blanks both sell and fee error views on the UI thread, skipping the update when
 * detached.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

private class ResetSellAndFeeErrorsTask(
    private val listener: SellItemSelected3
): TimerTask() {
    override fun run() {

        listener.sell.activity?.runOnUiThread {
            listener.sellError.text = ""
            listener.feeError.text = ""
        }
    }

}
