package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** J13: the Gas page's claim (nothing opens the page, so the test puts it in WOWOO's content) comes back with its transaction. */
@RunWith(RobolectricTestRunner::class)
class GasClaimTest {
    @Test
    fun claimComesBackWithItsTransaction() {
        StubServer.start()
        StubServer.admin("/admin/reset")
        val d = AppDriver()
        val u = d.seedWallet()
        StubServer.admin("/admin/credit?address=${u.wwbgasWalletAddress}&asset=UNCLAIMED&amount=2.5")
        d.login()
        (d.activity as WOWOO).supportFragmentManager.beginTransaction().replace(R.id.content, Gas()).commit()
        d.wait(1000).click("claim")
        var t = 0
        while (d.dialog() == null && t++ < 50) d.wait(200)
        val tx = StubServer.state().getJSONArray("txs").let { it.getJSONObject(it.length() - 1) }
        assertEquals("GAS", tx.getString("asset"))
        assertTrue(d.texts().toString(), d.texts().any { it.endsWith("Transaction ID: " + tx.getString("txid")) })
        assertEquals(0, BigDecimal("2.5").compareTo(BigDecimal(StubServer.state().getJSONObject("balances").getJSONObject(u.wwbgasWalletAddress).getString("GAS"))))
    }
}
