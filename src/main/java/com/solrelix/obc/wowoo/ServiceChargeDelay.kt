package com.solrelix.obc.wowoo

import android.os.Handler
import kotlin.jvm.internal.Ref

/**
 * Runs once, then defers the service charge work by sixty seconds through a Handler on the current
 * thread's looper.
 */
class ServiceChargeDelay(val owner: sell_confirmation.servicecharge): Runnable {
    override fun run() {
        // shared with the insert callback, which records the rounded amount
        val amountSC = Ref.ObjectRef<String>()
        // Starts empty so the BTC and WWB branches can overwrite it with the rounded amount.
        amountSC.element = ""
        val insertWithdrawSC = SendFeeCallback(ServiceChargeWorker(owner), amountSC)
        Handler().postDelayed(ServiceChargeTask(owner, amountSC, insertWithdrawSC), 60000)
    }
}
