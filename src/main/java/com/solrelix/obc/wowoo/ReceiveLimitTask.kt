/*
 * Timer task that, when run while the fragment is still attached, sets the receive error text to
 * the eight-decimal limit message on the UI thread.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import java.util.TimerTask

class ReceiveLimitTask (private val outer: ReceiveDelayedTask) : TimerTask() {
    @SuppressLint("SetTextI18n")
    override fun run() {

        outer.watcher.fragment.activity?.runOnUiThread{
            object : Runnable {
                override fun run() {
                    outer.watcher.receiveError.text = "Price limit to 8 decimal point"
                }
            }.run()
        }

    }
}
