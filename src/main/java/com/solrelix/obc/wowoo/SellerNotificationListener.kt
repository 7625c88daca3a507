/*
 * Handles a seller notification socket event. It takes price, room, seller and fee from the first
 * four arguments and, on the UI thread, shows a heads-up notification and a sell confirmation
 * dialog.
 */
package com.solrelix.obc.wowoo

import io.socket.emitter.Emitter
import java.util.Timer
import java.util.TimerTask

internal class SellerNotificationListener(private val wowoo: WOWOO) : Emitter.Listener {

    override fun call(vararg args: Any) {
        val priceNoti = args[0].toString()
        val roomNoti = args[1].toString()
        val sellerNoti = args[2].toString()
        val feeNoti = args[3].toString()
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                wowoo.runOnUiThread {
                    wowoo.performHeadsUpSellerNotification(priceNoti, roomNoti, sellerNoti, feeNoti)
                    wowoo.openDialogSellConfirm(priceNoti, roomNoti, sellerNoti, feeNoti)
                }
            }
        }, 0)
        // Unsubscribes after the first event.
        wowoo.socket.off("sellerNoti")
    }
}
