/*
 * Runnable that writes a BTC balance and an unconfirmed amount into the Bitcoin screen's static
 * views. Android views may only be changed on the UI thread, so run must execute there.
 */
package com.solrelix.obc.wowoo

import android.view.View
import java.math.BigDecimal

class BtcBalanceRunnable(private val sell: sell, private val res: String, private val res1: String) : Runnable{
    override fun run() {
        val bat:String = sell.commonLib.formatCoinDisplay8Decimal(res)
        Bitcoin.tvresult?.text = BigDecimal(bat).toPlainString()+" BTC"
        // compareTo ignores scale, so "0.00000000" counts as zero and hides the unconfirmed row
        // and its label. Any other value, including a negative one, shows them.
        if(BigDecimal(res1).compareTo(0.toBigDecimal()) != 0){
            Bitcoin.tvresultUn?.text = BigDecimal(res1).toPlainString()+" BTC)"
            Bitcoin.tvresultUn?.visibility = View.VISIBLE
            Bitcoin.tvresultUnLabel?.visibility = View.VISIBLE
        }else if(BigDecimal(res1).compareTo(0.toBigDecimal()) == 0){
            Bitcoin.tvresultUn?.visibility = View.GONE
            Bitcoin.tvresultUnLabel?.visibility = View.GONE
        }
    }
}
