/*
 * Drives the wallet send flow under Robolectric against a stub server, then checks the on-screen
 * result, the server's balances and the local transaction table. Each test calls start, which
 * resets the server, seeds a wallet, credits it and logs in. form then fills and submits the send
 * screen. The tests confirm the dialog, enter the PIN and wait for the result dialog.
 */
package com.solrelix.obc.wowoo

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Sends from the wallet tab through pinWithdraw to WOWOO's signing, broadcast and result dialog, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SendJobTest {
    private val to = "0x2222222222222222222222222222222222222222"
    private val toBtc = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT"

    /**
     * Opens the send screen from the wallet tab, picks the coin by spinner position and the second
     * fee option, then submits. apply returns the driver so that calls such as until can chain on
     * it.
     */
    private fun AppDriver.form(coin: Int, address: String, amount: String) = apply {
        click("navigation_wallet").wait(1500).click("send").wait(500)
        (view("spinnerCoin") as Spinner).setSelection(coin)
        wait(500).type("txt_coin_address", address).type("txt_coin_amount", amount)
        (view("spinnerTransFee") as Spinner).setSelection(1)
        view("btnSubmit").performClick() // its own checks answer at once; the amount's 2 s watcher comes later
    }

    /**
     * Each test starts from a reset server state, so balances begin empty and hold only the
     * credits passed in here.
     */
    private fun start(credit: List<Pair<String, String>>): Pair<AppDriver, UserData> {
        StubServer.start()
        StubServer.admin("/admin/reset")
        val d = AppDriver()
        val u = d.seedWallet()
        for ((asset, amount) in credit)
            // BTC is credited to the BTC address and every other asset to the ETH address, so the
            // tokens share that address.
            StubServer.admin("/admin/credit?address=${if (asset == "BTC") u.btcWalletAddress else u.ethWalletAddress}&asset=$asset&amount=$amount")
        return d.login() to u
    }

    /**
     * An asset missing from the address's balances reads as "0". getJSONObject throws if the
     * address itself has no entry.
     */
    private fun balance(address: String, asset: String) =
        BigDecimal(StubServer.state().getJSONObject("balances").getJSONObject(address).optString(asset, "0"))

    @Test
    fun eachCoinSendsAndIsStored() {
        val (d, _) = start(listOf("BTC" to "1", "ETH" to "1", "WWB" to "10", "LFX" to "10", "WWX" to "10"))
        // withIndex gives the spinner position, so 0 is WWB, 1 BTC, 2 ETH, 3 LFX and 4 WWX. Each
        // asset is sent once, so the recipient's balance should equal the amount sent.
        for ((coin, send) in listOf("WWB" to "1", "BTC" to "0.01", "ETH" to "0.1", "LFX" to "2", "WWX" to "3").withIndex()) {
            val (asset, amount) = send
            val address = if (asset == "BTC") toBtc else to
            d.form(coin, address, amount).until { d.dialog()?.findViewById<View>(android.R.id.button1) != null }.click("button1").wait(1500).pin("123456")
            d.until { d.dialog()?.findViewById<TextView>(R.id.result) != null }
            assertEquals("Transaction send successful!", (d.view("result") as TextView).text.toString())
            val txid = (d.view("message") as TextView).text.toString()
            // compareTo ignores scale, so "0.1" matches "0.10", where equals would not.
            assertEquals(0, BigDecimal(amount).compareTo(balance(address, asset)))
            val txs = DataBaseHandler(d.activity).readTXData()
            // The message lists every stored row, so a failure shows what was actually saved.
            assertTrue(txs.map { "${it.txid} ${it.ctype} ${it.txtype} ${it.sv}" }.toString(), txs.any { it.txid == txid && it.ctype == asset && it.txtype == "Send" && it.sv == amount })
            d.click("btnOkay")
        }
    }

    @Test
    fun aSendWhoseSigningGetsNoReplyShowsAndStoresTheFailure() {
        val (d, _) = start(listOf("ETH" to "1", "WWB" to "10"))
        d.form(0, to, "1").until { d.dialog()?.findViewById<View>(android.R.id.button1) != null }.click("button1").wait(1500)
        // the device goes offline before the PIN: no REST call gets a reply
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", "9")
        // finally removes the proxy even if waiting throws, so later tests can still reach the
        // stub server.
        try {
            d.pin("123456").until { d.dialog()?.findViewById<TextView>(R.id.result) != null }
        } finally {
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
        }
        assertEquals("Transaction failed!", (d.view("result") as TextView).text.toString())
        assertEquals("Failed to receive data", (d.view("message") as TextView).text.toString())
        assertTrue(DataBaseHandler(d.activity).readTXData().any { it.ctype == "WWB" && it.txstatus == "Failed" })
    }

    @Test
    fun aBadAddressAZeroAmountTooManyDecimalsAndTooLargeAnAmountShowTheCodesErrors() {
        val (d, _) = start(listOf("ETH" to "1", "LFX" to "1"))
        fun error(id: String) = (d.view(id) as TextView).text.toString()
        // 'g' is not a hex digit, so this 40-character address is rejected.
        d.form(3, "0x" + "g".repeat(40), "0.5").until { error("errorAddress").isNotEmpty() }
        assertEquals("Address not valid!", error("errorAddress"))
        // Only 1 LFX was credited, so sending 5 is over the balance.
        d.form(3, to, "5").until { error("errorAmount").isNotEmpty() }
        assertEquals("Not enough LFX balance in your wallet", error("errorAmount"))
        // No wait here: the zero check answers at once on submit.
        d.form(3, to, "0")
        assertEquals("Amount cannot be 0!", error("errorAmount"))
        val amount = d.view("txt_coin_amount") as EditText
        amount.setText("1." + "1".repeat(18))
        amount.append("1") // LFX takes 18 decimals: a 19th is refused
        assertEquals("1." + "1".repeat(18), amount.text.toString())
    }
}
