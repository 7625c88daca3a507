/*
 * Does the same clearing as CoinSelectionTask1: it posts from the timer thread to the UI thread
 * and is skipped once the screen has lost its activity.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * A valid amount once the price lookup started: the amount and fee errors are cleared.
 */
class CoinSelectionTask3(private val listener: SellSpinnerListener) : TimerTask() {
    override fun run() {
        listener.sellScreen.activity?.runOnUiThread {
            listener.sellError.text = ""
            listener.feeError.text = ""
        }
    }
}
