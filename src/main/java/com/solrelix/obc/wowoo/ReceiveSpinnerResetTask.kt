/*
 * Posted from a timer thread; the write happens on the UI thread and is skipped when the fragment
 * has no activity.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * A receive coin that takes the typed price: the price error is cleared.
 */
class ReceiveSpinnerResetTask(private val listener: ReceiveSpinnerListener) : TimerTask() {
    override fun run() {
        listener.fragment.activity?.runOnUiThread {
            listener.receiveError.text = ""
        }
    }
}
