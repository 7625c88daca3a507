/*
 * Copies the task's four strings into its four text views on the UI thread.
 */
package com.solrelix.obc.wowoo

class SetTextItemValueUiRunnable(private val task: SetTextItemValueTask) : Runnable {
    override fun run() {
        task.cappedValue.text = task.item
        task.outMax.text = task.max
        task.outMin.text = task.min
        task.sellError.text = task.sError
    }
}
