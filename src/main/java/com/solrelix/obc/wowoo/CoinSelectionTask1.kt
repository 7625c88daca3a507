/*
 * Clears both error texts by posting to the UI thread, since a TimerTask runs on the timer's
 * thread. Nothing happens once the screen has no activity.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * A valid amount for a same-coin selection: the amount and fee errors are cleared.
 */
class CoinSelectionTask1(private val listener: SellSpinnerListener) : TimerTask() {
    override fun run() {
        listener.sellScreen.activity?.runOnUiThread {
            listener.sellError.text = ""
            listener.feeError.text = ""
        }
    }
}
