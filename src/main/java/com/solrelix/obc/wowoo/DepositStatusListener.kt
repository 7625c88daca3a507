/*
 * Handles a deposit status socket event: takes escrow transaction id, amount and buyer from the
 * first three arguments, records the deposit on the UI thread through a zero-delay timer, then
 * removes all DepoStatus listeners.
 */
package com.solrelix.obc.wowoo

import io.socket.emitter.Emitter
import java.util.Timer
import java.util.TimerTask

internal class DepositStatusListener(private val wowoo: WOWOO, private val userData: List<UserData>) : Emitter.Listener {

    override fun call(vararg args: Any) {
        val txIdEscrow = args[0].toString()
        val amount = args[1].toString()
        val buyer = args[2].toString()
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                wowoo.runOnUiThread { wowoo.commonLib.insertDepositTx(wowoo.applicationContext!!, txIdEscrow, amount, buyer, userData, wowoo.dbh) }
            }
        }, 0)
        wowoo.socket.off("DepoStatus")
    }
}
