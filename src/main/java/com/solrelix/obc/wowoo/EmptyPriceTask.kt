/*
 * Timer work is moved onto the UI thread for the label change, and skipped if the fragment has no
 * activity.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * No price typed: the price error is cleared.
 */
class EmptyPriceTask(private val owner: ReceiveDelayedTask) : TimerTask() {
    override fun run() {
        owner.watcher.fragment.activity?.runOnUiThread {
            owner.watcher.receiveError.text = ""
        }
    }
}
