package com.solrelix.obc.wowoo

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/** J13: the Gas page's claim (nothing opens the page, so the test puts it in WOWOO's content) comes back with its transaction. */
@RunWith(RobolectricTestRunner::class)
class GasClaimTest {
    companion object {
        // Up before the app starts, so its sockets connect and authenticate at once (a claim sent
        // while they were still retrying never reached the server)
        @BeforeClass @JvmStatic
        fun up() {
            StubServer.start()
            StubServer.admin("/admin/reset")
        }
    }

    @Test
    fun claimComesBackWithItsTransaction() {
        val d = AppDriver()
        val u = d.seedWallet()
        StubServer.admin("/admin/credit?address=${u.wwbgasWalletAddress}&asset=UNCLAIMED&amount=2.5")
        d.login()
        (d.activity as WOWOO).supportFragmentManager.beginTransaction().replace(R.id.content, Gas()).commit()
        d.wait(1000).click("claim")
        // the claim's own dialog: home's first-visit notice may still show (it does while the NEO WWB balance isn't "0" yet)
        fun shown() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.findViewById<TextView>(android.R.id.message)?.text.toString() }
        var t = 0
        while (shown().none { it.startsWith("Transaction ID: ") } && t++ < 75) d.wait(200)
        val tx = StubServer.state().getJSONArray("txs").let { it.getJSONObject(it.length() - 1) }
        assertEquals("${shown()} ${StubServer.state().getJSONArray("events")}", "GAS", tx.getString("asset"))
        assertTrue(shown().toString(), "Transaction ID: " + tx.getString("txid") in shown())
        assertEquals(0, BigDecimal("2.5").compareTo(BigDecimal(StubServer.state().getJSONObject("balances").getJSONObject(u.wwbgasWalletAddress).getString("GAS"))))
    }
}
