/*
 * Task for a timer thread that posts SixDecimalLimitUiRunnable to the activity's UI thread, where
 * the views must be changed, and nothing runs if activity is null.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import java.util.TimerTask

//ERROR FOR NUMBER ONLY 6 DECIMAL POINT
class SixDecimalLimitTask(var owner: SellAmountWatcherTask) : TimerTask() {
    @SuppressLint("SetTextI18n")
    override fun run() {
        owner.owner.owner.activity?.runOnUiThread(
            SixDecimalLimitUiRunnable(
                this
            )
        )
    }
}
