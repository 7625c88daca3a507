/*
 * Writes the amount error by posting from the timer thread to the UI thread, and is skipped when
 * there is no activity. A non-empty shared limit message is shown and then emptied, so a later run
 * shows the fixed minimum text instead.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * An amount below the coin's minimum for a same-coin selection: the limit message, shown once, or
 * the coin's minimum goes to the amount error.
 */
class CoinSelectionTask2(private val listener: SellSpinnerListener, private val limitMessage: Ref.ObjectRef<String>, private val sellCoin: String) : TimerTask() {
    override fun run() {
        listener.sellScreen.activity?.runOnUiThread {
            listener.sellError.text = if (limitMessage.element != "") limitMessage.element
                else "Price too small to sell. \nMinimum value for $sellCoin is 0.00000001"
            limitMessage.element = ""
        }
    }
}
