/*
 * Timer task that blanks the listener's receive error view on the UI thread, doing nothing once
 * detached.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask

private class ClearReceiveErrorTask (
    private val listener:SellItemSelected4
): TimerTask() {
    override fun run() {

        listener.sell.activity?.runOnUiThread {
            listener.receiveError.text = ""
        }
    }

}
