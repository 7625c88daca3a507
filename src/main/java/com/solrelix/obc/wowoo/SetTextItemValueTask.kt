package com.solrelix.obc.wowoo

import android.widget.TextView

import java.util.TimerTask

/**
 * Timer task that pushes the capped value, max, min and error text to their views.
 */
class SetTextItemValueTask(private val owner: sell, val cappedValue: TextView,
                      val item: String, val outMax: TextView, val max: String,
                      val outMin: TextView, val min: String, val sellError: TextView,
                      val sError: String) : TimerTask() {
    override fun run() {
        val act = owner.activity;
        // A timer thread cannot touch views directly, and with no activity attached this task
        // skips the update.
        if (act == null) {
            return
        } else {
            act.runOnUiThread(SetTextItemValueUiRunnable(this))
        }
    }
}
