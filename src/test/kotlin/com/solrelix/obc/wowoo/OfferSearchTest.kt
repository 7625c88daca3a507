package com.solrelix.obc.wowoo

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfferSearchTest {
    private fun offer(id: String, coin: String, sValue: String, timestamp: String) =
        ExchangeListData(id, "u1", "seller", coin, "Bitcoin", sValue, "0.01", "addr", timestamp, "0.0001g30")

    @Test
    fun searchKeepsOffersOfTheCoinWhoseAmountStartsWithTheTextNewestFirst() {
        val dbh = DataBaseHandler(RuntimeEnvironment.getApplication())
        dbh.insertData(offer("1", "Wowbit", "0.5", "20240101_100000"))
        dbh.insertData(offer("2", "Wowbit", "1.5", "20240102_100000"))
        dbh.insertData(offer("3", "Wowbit", "0.55", "20240103_100000"))
        dbh.insertData(offer("4", "Bitcoin", "0.5", "20240104_100000"))
        assertEquals(listOf("3", "1"), dbh.searchDataCoin("Wowbit", "0.5").map { it.id })
    }
}
