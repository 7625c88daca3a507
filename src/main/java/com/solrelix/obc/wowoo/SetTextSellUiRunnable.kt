/*
 * Writes the task's stored string into its sell text view.
 */
package com.solrelix.obc.wowoo

class SetTextSellUiRunnable(private val task: SetTextSellTask) : Runnable {
    override fun run() {
        task.sellVal.text = task.item
    }
}
