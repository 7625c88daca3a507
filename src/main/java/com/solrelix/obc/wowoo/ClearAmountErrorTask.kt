package com.solrelix.obc.wowoo

import java.util.TimerTask

/**
 * Removes the error mark on txtCoinAmount, posted to the UI thread.
 */
class ClearAmountErrorTask(private val listener: CoinSelectedListener) : TimerTask() {
    override fun run() {
        listener.fragment.activity?.runOnUiThread(Runnable {
            listener.txtCoinAmount.error = null // this is use to get rid of the error message
        })
    }
}
