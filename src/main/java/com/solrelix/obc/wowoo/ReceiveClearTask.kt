/*
 * Timer task that, once run, clears the receive error text on the fragment's UI thread; if the
 * fragment is detached, nothing happens.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

class ReceiveClearTask (private val outer: ReceiveDelayedTask) : TimerTask() {
    override fun run() {

        outer.watcher.fragment.activity?.runOnUiThread{
            object : Runnable {
                override fun run() {

                    outer.watcher.receiveError.text = ""
                }
            }.run()

        }

    }
}
