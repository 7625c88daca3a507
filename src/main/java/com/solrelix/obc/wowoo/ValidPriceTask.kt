/*
 * On the UI thread, clears the watcher's receive error text; skipped when the fragment no longer
 * has an activity.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * A price within the range and above the coin's minimum: the price error is cleared.
 */
class ValidPriceTask(private val owner: ReceiveDelayedTask) : TimerTask() {
    override fun run() {
        owner.watcher.fragment.activity?.runOnUiThread {
            owner.watcher.receiveError.text = ""
        }
    }
}
