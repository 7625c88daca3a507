/*
 * Scheduled from SellPriceTextWatcher when the coin check fails. It switches to the UI thread and
 * does nothing once the fragment has no activity.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * A price below the coin's minimum: the given error, or the coin's minimum when it is empty.
 */
class InvalidPriceTask(private val owner: ReceiveDelayedTask, private val error: String, private val coinType: String) : TimerTask() {
    override fun run() {
        owner.watcher.fragment.activity?.runOnUiThread {
            owner.watcher.receiveError.text = if (error != "") error
                else "Price too small to sell. \nMinimum value for $coinType is 0.00000001"
        }
    }
}
