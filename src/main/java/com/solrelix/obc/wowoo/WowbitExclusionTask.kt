/*
 * Task for a timer thread that carries the shared reason box and a coin name to
 * WowbitExclusionUiRunnable, which it posts to the activity's UI thread when activity is non-null.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import java.util.TimerTask
import kotlin.jvm.internal.Ref

//ERROR TO SHOW WOWBIT EXCLUSION PRICE
class WowbitExclusionTask(var owner: SellAmountWatcherTask,var wowbitExclusionReason: Ref.ObjectRef<String>,var sellTxt:String) : TimerTask() {
    @SuppressLint("SetTextI18n")
    override fun run() {
        owner.owner.owner.activity?.runOnUiThread(
            WowbitExclusionUiRunnable(
                this
            )
        )
    }
}
