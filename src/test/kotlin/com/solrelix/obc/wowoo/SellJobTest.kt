package com.solrelix.obc.wowoo

import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.onesignal.OSNotification
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import io.socket.client.Socket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The buyer's app on another device, as a plain Socket.IO client with a server wallet: it
 * authenticates as SocketIO does, asks for an order with buyingCoin (as WOWOO.openDialogBuy) and
 * keeps the seller's answers (buyConfirmation).
 */
class BuyerClient {
    private val e = encryptions()
    private val wallet = StubServer.bip2().split("_X_")
    val btcAddress = wallet[1].split("_Y_")[0]
    val ethAddress = wallet[3].split("_Y_")[0]
    private val main: Socket = StubServer.peer("Bob(buyer1)")
    val answers = CopyOnWriteArrayList<String>()

    init {
        main.on("buyConfirmation") { a -> answers.add(a.joinToString(",")) }
    }

    fun ask(room: String) { main.emit("buyingCoin", "0.0000002g30", "", btcAddress, room) }

    /** Pays amount WWB to the seller (create, then broadcast) and reports it as ProgressBarWaitingSeller does (BuyStatus). */
    fun pay(room: String, to: String, amount: String): String {
        val q = listOf("pri" to wallet[3].split("_Y_")[1], "addresssender" to ethAddress, "receiveAddress" to to, "amount" to amount, "fee" to "0.000000002")
            .joinToString("&") { it.first + "=" + e.encr(it.second) }
        val raw = e.dencr(JSONObject(StubServer.admin("/dev/api/v1/generateRawWWBeth?$q", false)).getString("result"))
        val txid = JSONObject(StubServer.admin("/dev/api/v1/broadcastRawETH?rawTX=$raw", false)).getString("result")
        main.emit("BuyStatus", room, txid, "$amount WWB", ethAddress)
        return txid
    }

    fun close() { main.close() }
}

/** Selling from the main screen against a buyer client, and the notification route. */
@RunWith(RobolectricTestRunner::class)
class SellJobTest {
    companion object {
        // Up before the app starts, so its sockets authenticate on this server
        @BeforeClass @JvmStatic
        fun up() {
            StubServer.start()
            StubServer.admin("/admin/reset")
        }
    }

    private val app = AppDriver()
    private lateinit var me: UserData
    private val buyerClient = lazy { BuyerClient() }
    private val buyer by buyerClient

    @After
    fun close() { if (buyerClient.isInitialized()) buyer.close() }

    private fun balance(address: String, asset: String) =
        StubServer.state().getJSONObject("balances").optJSONObject(address)?.optString(asset) ?: ""

    private fun shown(text: String) = app.texts().any { it.endsWith(text) }

    /**
     * With 1 BTC, the seller offers 0.1 BTC for WWB at the lowest price the page allows: Sell, Agree, PIN, OK.
     * The seller is a stored user who logs in, or one the app's first run makes (a restored passphrase), with no restart.
     */
    private fun post(firstRun: Boolean = false): String {
        StubServer.admin("/admin/reset")
        if (firstRun) {
            val wallet = StubServer.bip2().split("_X_")
            StubServer.admin("/admin/credit?address=${wallet[1].substringBefore("_Y_")}&asset=BTC&amount=1")
            app.launch().wait(4000).type("edtName", "Ann").type("edtEmail", "ann@mail.example").click("btnRestore").type("editPass", wallet[0])
                .click("nextRestore").wait(1500).click("button1").pin("123456").wait(500).click("button1").pin("123456").wait(6000)
            me = DataBaseHandler(app.activity).readUserData().single()
        } else {
            me = app.seedWallet()
            StubServer.admin("/admin/credit?address=${me.btcWalletAddress}&asset=BTC&amount=1")
            app.login()
        }
        app.click("navigation_trades").wait(2000)
        (app.view("spinnerCoinSell") as Spinner).setSelection(2)
        (app.view("spinnerCoinReceive") as Spinner).setSelection(1)
        app.wait(500).type("txtValueSell", "0.1").wait(3000)
        app.type("txtSellingPrice", (app.view("outMin") as TextView).text.toString())
        (app.view("spinnerTransFees") as Spinner).setSelection(1)
        app.wait(500).click("btnSell").click("button1").pin("123456").wait(5000).click("btnOkay").wait(4000)
        return StubServer.state().getJSONArray("orders").getJSONObject(0).getString("id")
    }

    /** The buyer asks for the order: the seller's heads-up opens sell_confirmation. */
    private fun ask(room: String) {
        // the app names its sockets in a background task: the buyer comes once the seller is named (up to 10 s)
        val sockets = { StubServer.state().getJSONArray("sockets").let { a -> (0 until a.length()).map { a.getJSONObject(it).optString("uid") } } }
        app.until(10000) { me.uid in sockets() }
        buyer.ask(room)
        app.until(10000) { app.screen() == "sell_confirmation" }
        assertEquals("sell_confirmation", app.screen())
        assertTrue(app.texts().toString(), shown("0.1 BTC") && shown(buyer.btcAddress))
    }

    @Test
    fun aPostedOrderShowsInPendingAndOnTheBookAndCancelTakesItOff() {
        val room = post()
        assertTrue(app.texts().toString(), shown("Sell 0.1 Bitcoin"))
        val order = StubServer.state().getJSONArray("orders").getJSONObject(0)
        assertEquals(listOf(room, me.uid, "Bitcoin", "0.1", "Wowbit"),
            listOf("id", "f_uid", "sCoin", "sValue", "rCoin").map { order.getString(it) })
        app.click("btnCancel").click("button1").wait(1000)
        assertEquals(0, StubServer.state().getJSONArray("orders").length())
        assertEquals(View.VISIBLE, app.view("lyt_no_data").visibility)
    }

    @Test
    fun aDeviceThatWritesDecimalCommasPostsTheOrderToo() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            post()
            assertTrue(app.texts().toString(), shown("Sell 0.1 Bitcoin"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun acceptSendsTheCoinsAndTheServiceChargeStoresTheSaleAndTheBuyersPayment() {
        val room = post()
        ask(room)
        app.click("agree").wait(15000)
        val answer = buyer.answers.single().split(",")
        assertEquals(listOf("yes", room), answer.take(2))
        assertEquals("0.1", balance(buyer.btcAddress, "BTC"))
        assertEquals("0.001", balance(app.activity.getString(R.string.scEthAddr), "BTC"))
        // The buyer pays 100000 WWB; the server tells the seller (DepoStatus)
        StubServer.admin("/admin/credit?address=${buyer.ethAddress}&asset=WWB&amount=100000")
        StubServer.admin("/admin/credit?address=${buyer.ethAddress}&asset=ETH&amount=1")
        val paid = buyer.pay(room, me.ethWalletAddress, "100000")
        app.wait(2000)
        val txs = DataBaseHandler(app.activity).readTXData().map { "${it.txtype} ${it.sv} ${it.ctype} ${it.txid} ${it.txstatus}" }
        assertTrue(txs.toString(), txs.containsAll(listOf("Sell 0.1 BTC ${answer[2]} Success", "Receive 100000 WWB $paid Pending")))
        assertTrue(txs.toString(), txs.any { it.startsWith("Send Fee") && it.endsWith("Pending") })
    }

    @Test
    fun anAgreeAfterTheBuyerLeftStoresTheFailedSaleOnce() {
        val room = post()
        ask(room)
        buyer.close()
        app.wait(1000).click("agree").wait(3000)
        assertEquals(1, DataBaseHandler(app.activity).readTXData().count { it.txid == "Buyer Error" })
    }

    @Test
    fun declineTellsTheBuyerAndKeepsTheOrder() {
        // The seller made by the first run is named on the server's sockets, so the buyer's ask reaches them
        val room = post(firstRun = true)
        ask(room)
        app.click("decline").wait(1000)
        assertEquals("HoldExchange", app.screen())
        // one confirmation screen opened for the buyer, so no other one's countdown brings the home page over this one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("HoldExchange", app.wait(300).screen())
        assertEquals("no,$room,Seller decline", buyer.answers.single().split(",").take(3).joinToString(","))
        assertEquals(1, StubServer.state().getJSONArray("orders").length())
        assertEquals("1", balance(me.btcWalletAddress, "BTC"))
    }

    @Test
    fun anAnswerAfterThe30SecondWindowTellsTheBuyerTheMatchIsCancelled() {
        val room = post()
        ask(room)
        // calcTime reads the wall clock; the screen's own countdown has not run meanwhile
        Thread.sleep(30500)
        app.click("agree")
        assertTrue(app.texts().toString(), shown("Timeout Error!"))
        app.click("button1").wait(3000)
        assertEquals("no,$room,Manual cancel by seller", buyer.answers.single().split(",").take(3).joinToString(","))
        assertEquals("WOWOO", app.screen())
        assertTrue(app.texts().toString(), shown("Sell 0.1 Bitcoin"))
    }

    @Test
    fun anOpenedNotificationGoesThroughThePinToItsScreen() {
        app.seedWallet()
        app.login()
        OSNotificationOpenResult().apply {
            notification = OSNotification().apply { payload = OSNotificationPayload().apply { additionalData = JSONObject(mapOf("lottery" to "end", "value" to "0.5")) } }
            action = OSNotificationAction().apply { type = OSNotificationAction.ActionType.Opened }
        }.let { ExampleNotificationOpenedHandler().notificationOpened(it) }
        app.open(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).pin("123456").wait(2000)
        assertEquals("WOWOO", app.screen())
        assertEquals("0.5 ETH", app.dialog()!!.findViewById<TextView>(R.id.total).text.toString())
    }
}
