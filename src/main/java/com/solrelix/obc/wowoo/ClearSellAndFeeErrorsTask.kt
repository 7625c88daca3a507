package com.solrelix.obc.wowoo

import java.util.TimerTask

private class ClearSellAndFeeErrorsTask(
    private val listener:SellItemSelected3
): TimerTask() {
    override fun run() {
        // Timer tasks run off the main thread, so view updates are posted to the UI thread; this
        // does nothing if the fragment is no longer attached to an activity.
        listener.sell.activity?.runOnUiThread {
            listener.sellError.text = ""
            listener.feeError.text = ""

        }

    }

}
