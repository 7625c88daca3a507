/*
 * On the UI thread, shows the eight-decimal price limit in the watcher's error text; skipped when
 * the fragment has no activity.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * A price with more than 8 decimals.
 */
class TooManyDecimalsTask(private val owner: ReceiveDelayedTask) : TimerTask() {
    override fun run() {
        owner.watcher.fragment.activity?.runOnUiThread {
            owner.watcher.receiveError.text = "Price limit to 8 decimal point"
        }
    }
}
