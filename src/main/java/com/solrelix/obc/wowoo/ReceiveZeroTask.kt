/*
 * Timer task that, if the fragment is still attached, sets the receive error text to the
 * zero-price message on the UI thread.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import java.util.TimerTask

class ReceiveZeroTask (private val outer: ReceiveDelayedTask) : TimerTask() {
    @SuppressLint("SetTextI18n")
    override fun run() {

        outer.watcher.fragment.activity?.runOnUiThread{
            object : Runnable {
                override fun run() {
                    outer.watcher.receiveError.text = "Price cannot be 0"
                }
            }.run()
        }

    }
}
