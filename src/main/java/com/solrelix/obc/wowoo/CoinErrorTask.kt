/*
 * Shows a too-small-amount message for the chosen coin on the UI thread, using the fragment and
 * txtCoinAmount held by a CoinSelectedListener. A non-empty Wowbit reason wins: it is set as
 * txtCoinAmount's error and then emptied through the shared Ref. After that, a later run falls
 * through to the per-coin text in the errorAmount view.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.widget.TextView

import java.util.TimerTask

import kotlin.jvm.internal.Ref

class CoinErrorTask(
    private val listener: CoinSelectedListener,
    private val wowbitExclusionReason: Ref.ObjectRef<String>,
    private val withdrawCrypto: String
) : TimerTask() {
    @SuppressLint("SetTextI18n")
    override fun run() {
        listener.fragment.activity?.runOnUiThread {
            // The Ref is shared with whoever created this task, so resetting element here is
            // visible to them too.
            if (wowbitExclusionReason.element != "") {
                listener.txtCoinAmount.error = wowbitExclusionReason.element
                wowbitExclusionReason.element = "" // reset the error message
            } else {
                val errorAmount =
                    listener.fragment.view!!.findViewById<TextView>(R.id.errorAmount)
                when (withdrawCrypto) {
                    "Bitcoin" -> {
                        errorAmount.text =
                            "Price too small to send. \nMinimum value is 0.00001"
                    }
                    "Ethereum" -> {
                        errorAmount.text = "Minimum value is 0"
                    }
                    "Lifex" -> {
                        errorAmount.text =
                            "Price too small to send. \nMinimum value is 0.0000000000000000001"
                    }
                    "Wowbit" -> {
                        errorAmount.text = wowbitExclusionReason.element
                    }
                    else -> {
                        errorAmount.text = "Price too small to send"
                    }
                }
            }
        }
    }
}
