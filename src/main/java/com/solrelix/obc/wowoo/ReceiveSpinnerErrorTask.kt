/*
 * Runs on a timer thread and writes on the UI thread. Clearing reason after display makes the next
 * error fall back to the minimum message unless a new reason is set.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * A typed price below the new receive coin's minimum: the reason, shown once, or the coin's minimum
 * goes to the price error.
 */
class ReceiveSpinnerErrorTask(private val listener: ReceiveSpinnerListener, private val reason: Ref.ObjectRef<String>, private val receiveCoin: String) : TimerTask() {
    override fun run() {
        listener.fragment.activity?.runOnUiThread {
            listener.receiveError.text = if (reason.element != "") reason.element
                else "Price too small to sell. \nMinimum value for $receiveCoin is 0.00000001"
            reason.element = ""
        }
    }
}
