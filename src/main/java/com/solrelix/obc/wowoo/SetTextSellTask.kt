package com.solrelix.obc.wowoo

import android.widget.TextView

import java.util.TimerTask

/**
 * Timer task that writes one sell value to a view.
 */
class SetTextSellTask(private val owner: sell, val sellVal: TextView,
                 val item: String) : TimerTask() {
    override fun run() {
        val act = owner.activity;
        // Skips the update when the fragment has lost its activity, since views must be updated on
        // the UI thread.
        if (act == null) {
            return
        } else {
            act.runOnUiThread(SetTextSellUiRunnable(this))
        }
    }
}
