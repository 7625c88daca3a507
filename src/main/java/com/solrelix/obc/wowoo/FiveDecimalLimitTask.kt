/*
 * Task for a timer thread that posts FiveDecimalLimitUiRunnable to the activity's UI thread, where
 * the view changes must happen, and nothing runs if activity is null.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import java.util.TimerTask

//ERROR FOR NUMBER ONLY 5 DECIMAL POINT
class FiveDecimalLimitTask(var owner: SellAmountWatcherTask) : TimerTask() {
    @SuppressLint("SetTextI18n")
    override fun run() {
        owner.owner.owner.activity?.runOnUiThread(
            FiveDecimalLimitUiRunnable(
                this
            )
        )
    }
}
