package com.solrelix.obc.wowoo

import android.content.Intent
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The buyList: what buy_detail puts in it and what ProgressBarWaitingSeller reads from it. */
@RunWith(RobolectricTestRunner::class)
class BuyListTest {
    @Test
    fun buyDetailSendsPayAmountCoinSellerAddressFeeOwnAddressAndOrderId() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DataBaseHandler(host).insertUserData(UserData().apply { wwbWalletAddress = "0xMINE" })
        val detail = buy_detail.newInstance("0.01 BTC", "Ann", "0.5 WWB", "u1", "order1", "0xSELLER", "0.0001g30")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        detail.view!!.findViewById<Button>(R.id.btnBuy).performClick()
        val next = shadowOf(host).nextStartedActivity
        assertEquals("buy_success", next.getStringExtra("changeFragment"))
        assertEquals("0.01 BTC,0.5 WWB,0xSELLER,0.0001g30,0xMINE,order1", next.getStringExtra("buyList"))
    }

    @Test
    fun waitingSellerReadsWhatToPayWhereAndTheRoom() {
        val intent = Intent().putExtra("buyList", "0.01 BTC,0.5 WWB,0xSELLER,0.0001g30,0xMINE,order1")
        val seller = Robolectric.buildActivity(ProgressBarWaitingSeller::class.java, intent).setup().get()
        assertEquals(listOf("0.01 BTC", "0.5 WWB", "0xSELLER", "order1"), listOf(seller.coinToPay, seller.coinToReceive, seller.addr, seller.roomID))
    }
}
