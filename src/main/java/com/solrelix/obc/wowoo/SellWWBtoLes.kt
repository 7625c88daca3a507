/*
 * Prepares the LES sale and hands it to BalanceReceivedCallback. The seller's address and passkey
 * are read first, then the LFX balance lookup starts with that callback, which does all further
 * work.
 */
package com.solrelix.obc.wowoo

import android.os.CountDownTimer
import kotlin.jvm.internal.Ref

/**
 * The LES branch of the seller's agree flow.
 */
class SellWWBtoLes {
    /**
     * Sends the sold LES (the LFX token) from the seller's LES wallet to the buyer at sellAd: the
     * balance reply starts BalanceReceivedCallback, which creates, validates and broadcasts the
     * transfer, stores it and reports it to the buyer's room.
     */
    fun confirm(sellAd: String, priceNum: String, userData: List<UserData>, txList: TXListDataTx, countDownTimer: CountDownTimer, activity: sell_confirmation) {
        // The timer is stopped first, so the countdown cannot run out while the asynchronous
        // transfer is under way.
        countDownTimer.cancel()
        val address = Ref.ObjectRef<String>().apply { element = "" }
        val passkey = Ref.ObjectRef<String>().apply { element = "" }
        // Each loop keeps its last row: the last user's LES address, and extra6 of the last rud6
        // row as the passkey.
        for (user in userData) address.element = user.lesWalletAddress
        for (user in activity.dbh.rud6()) passkey.element = user.extra6
        activity.ethFunction.getBalanceErc20(address.element, "LFX", BalanceReceivedCallback(activity, activity.socket,
            activity.socketN, txList, userData, sellAd, priceNum, address, passkey, Ref.ObjectRef<String>().apply { element = "" },
            Ref.ObjectRef<String>().apply { element = "" }, "LES"))
    }
}
