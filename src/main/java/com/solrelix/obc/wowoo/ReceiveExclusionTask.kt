/*
 * Timer task that shows, on the UI thread, why a receive value was rejected. A pending reason in
 * the shared reference takes priority and is used up once shown. Otherwise the message is chosen
 * from the coin name given at construction.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * wowBitExclusionReason is shared with whoever built the task, so clearing it here is visible to
 * them.
 */
class ReceiveExclusionTask (private val outer: ReceiveDelayedTask, val wowBitExclusionReason:Ref.ObjectRef<String>, private val receiveTxt:String) : TimerTask() {
    @SuppressLint("SetTextI18n")
    override fun run() {

        outer.watcher.fragment.activity?.runOnUiThread{
            object : Runnable {
                override fun run() {
                    // The reason is shown once and then reset, so the next run of a task holding
                    // the same reference falls through to the coin messages.
                    if(wowBitExclusionReason.element != ""){
                        outer.watcher.receiveError.text = wowBitExclusionReason.element
                        wowBitExclusionReason.element = ""
                    }else {
                        when (receiveTxt) {
                            "Liberty" -> {
                                outer.watcher.receiveError.text =
                                    "Price too small to sell. \nMinimum value for Liberty is 0.00000001"
                            }
                            "Bitcoin" -> {
                                outer.watcher.receiveError.text =
                                    "Price too small to sell. \nMinimum value for Bitcoin is 0.00000001"
                            }
                            "Ethereum" -> {
                                outer.watcher.receiveError.text =
                                    "Price too small to sell. \nMinimum value for Ethereum is 0.00000001"
                            }
                            "Wowbit" -> {
                                // This branch is reached only when the reason is empty, so it
                                // clears the error text.
                                outer.watcher.receiveError.text = wowBitExclusionReason.element
                            }
                            else -> {
                                // Any other name, including an unknown one, gets the Wowbit
                                // minimum message.
                                outer.watcher.receiveError.text =
                                    "Price too small to sell. \nMinimum value for Wowbit is 0.00000001"
                            }
                        }
                    }

                }
            }.run()
        }

    }
}
