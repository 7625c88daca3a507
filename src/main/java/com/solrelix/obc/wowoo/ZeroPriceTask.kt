/*
 * Task for a timer thread that posts ZeroPriceUiRunnable to the activity's UI thread, and it does
 * nothing when activity is null.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import java.util.TimerTask

//ERROR FOR ZERO PRICE
class ZeroPriceTask(var owner: SellAmountWatcherTask) : TimerTask() {
    @SuppressLint("SetTextI18n")
    override fun run() {
        owner.owner.owner.activity?.runOnUiThread(
            ZeroPriceUiRunnable(
                this
            )
        )
    }
}
