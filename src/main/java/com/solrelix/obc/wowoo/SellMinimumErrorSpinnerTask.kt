/*
 * Timer task that, on the UI thread, resets the receive spinner to its first entry and then writes
 * a sell error. It shows the exclusion reason from the shared Ref when one is set, otherwise a
 * minimum message chosen by currency name. Showing the reason empties the Ref, so later runs show
 * the currency message.
 */
package com.solrelix.obc.wowoo

import java.util.TimerTask
import kotlin.jvm.internal.Ref

private class SellMinimumErrorSpinnerTask(
    private val listener:SellItemSelected4,
    private val wowbitExclusionReason:Ref.ObjectRef<String>,
    private val sellTxt:String
): TimerTask() {
    override fun run() {
        listener.sell.activity?.runOnUiThread {
            if(wowbitExclusionReason.element != ""){
                // The spinner reset happens in both branches, before any message is written.
                listener.sReceive.setSelection(0)
                listener.sellError.text = wowbitExclusionReason.element
                wowbitExclusionReason.element = ""
            }
            else {
                listener.sReceive.setSelection(0)
                when (sellTxt) {
                    "Wowbit" -> {
                        // The reason is known to be empty here, so Wowbit clears the sell error.
                        listener.sellError.text = wowbitExclusionReason.element

                    }
                    "Bitcoin" -> {
                        listener.sellError.text =
                            "Price too small to sell. \nMinimum value for Bitcoin is 0.00000001"
                    }
                    "Ethereum" -> {
                        listener.sellError.text =
                            "Price too small to sell. \nMinimum value for Ethereum is 0.00000001"
                    }
                    "Liberty" -> {
                        listener.sellError.text =
                            "Price too small to sell. \nMinimum value for Liberty is 0.00000001"
                    }
                    else -> {
                        // Names that match no case fall back to a Wowbit message with its own
                        // stated minimum.
                        listener.sellError.text =
                            "Price too small to sell. \nMinimum value for Wowbit is 0.000001"
                    }
                }
            }
        }
    }

}
