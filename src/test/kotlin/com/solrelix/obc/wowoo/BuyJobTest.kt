package com.solrelix.obc.wowoo

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONArray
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
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/**
 * The seller's app on another device, as a plain Socket.IO client with a server wallet: it
 * authenticates as SocketIO does, posts orders with insertWowoo and answers a buyer's selletNoti
 * as sell_confirmation/AgreeRunnable do (send the coin sold, then SellConfirmation).
 */
class SellerClient(val answer: String) {
    private val e = encryptions()
    private val wallet = e.dencr(JSONObject(StubServer.admin("/dev/api/v1/createBIP2?passphrase=" + e.encr("New"), false)).getString("result")).split("_X_")
    val btcAddress = wallet[1].split("_Y_")[0]
    private val btcKey = wallet[1].split("_Y_")[1]
    val ethAddress = wallet[3].split("_Y_")[0]
    private val ethKey = wallet[3].split("_Y_")[1]
    val uid = "wowoo" + (100000000..999999999).random()
    private val url = RuntimeEnvironment.getApplication().getString(R.string.D3)
    private val main: Socket = IO.socket(url, IO.Options().apply { path = "/main"; forceNew = true })
    private val insert: Socket = IO.socket(url, IO.Options().apply { path = "/insert"; forceNew = true })

    init {
        val lib = CommonLibrary()
        val salt = lib.rand(10000, 99999)
        val token = lib.getSha256(lib.getSha256(salt.toString()) + lib.getSha256(RuntimeEnvironment.getApplication().getString(R.string.st)))
        for (s in listOf(main, insert)) s.connect().emit("authenticate", token, salt).emit("send-nickname", "Bob($uid)")
        // selletNoti: price, room, buyer's address, fee; the seller sends the coin sold and answers
        main.on("selletNoti") { a -> Thread { answer(a) }.start() }
    }

    /** The seller reads the request a moment before tapping agree or decline. */
    private fun answer(a: Array<Any>) {
        Thread.sleep(3000)
        if (answer == "yes") {
            val txid = send(a[2].toString(), a[0].toString())
            main.emit("SellConfirmation", "yes", a[1], txid, if (a[0].toString().endsWith("BTC")) btcAddress else ethAddress)
            insert.emit("deleteWowoo", a[1])
        } else if (answer == "no") main.emit("SellConfirmation", "no", a[1], "Seller decline", "Unknown")
    }

    /** An offer of sValue sCoin for rValue rCoin, paid to the seller's address of rCoin, as the sell page posts it. */
    fun post(id: String, sCoin: String, sValue: String, rCoin: String, rValue: String) {
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        insert.emit("insertWowoo", JSONArray().put(JSONObject(mapOf("id" to uid + id, "f_uid" to uid, "name" to ethAddress, "sCoin" to sCoin,
            "rCoin" to rCoin, "sValue" to sValue, "rValue" to rValue, "pubAddr" to if (rCoin == "Bitcoin") btcAddress else ethAddress,
            "timestamp" to ts, "xfee" to "0.00002g30"))).toString(2))
    }

    /** Sends "<amount> <TICKER>" (WWB or BTC) to the buyer: create, then broadcast. */
    private fun send(to: String, price: String): String {
        val btc = price.endsWith("BTC")
        val q = listOf("pri" to if (btc) btcKey else ethKey, "addresssender" to if (btc) btcAddress else ethAddress, (if (btc) "receiver" else "receiveAddress") to to,
            "amount" to price.substringBefore(" "), "fee" to if (btc) "20" else "0.000000002").joinToString("&") { it.first + "=" + e.encr(it.second) }
        val raw = e.dencr(JSONObject(StubServer.admin("/dev/api/v1/" + (if (btc) "generateRawBTC222?" else "generateRawWWBeth?") + q, false)).getString("result"))
        return JSONObject(StubServer.admin("/dev/api/v1/" + (if (btc) "broadcastRawBTC" else "broadcastRawETH") + "?rawTX=$raw", false)).getString("result")
    }

    fun close() { main.close(); insert.close() }
}

/** J16 and J17 from the main screen: the offers of a seller (a second client) on the Buy page, and buying one. */
@RunWith(RobolectricTestRunner::class)
class BuyJobTest {
    companion object {
        // Up before the app starts, so its sockets authenticate on this server
        @BeforeClass @JvmStatic
        fun up() {
            StubServer.start()
            StubServer.admin("/admin/reset")
        }
    }

    private lateinit var seller: SellerClient
    private val app = AppDriver()
    private lateinit var me: UserData

    /** A seller with WWB and BTC offers; the buyer, with BTC, WWB and ETH, logs in and opens the trades tab. */
    private fun open(answer: String) {
        StubServer.admin("/admin/reset")
        seller = SellerClient(answer)
        for ((addr, asset) in listOf(seller.ethAddress to "WWB", seller.ethAddress to "ETH", seller.btcAddress to "BTC"))
            StubServer.admin("/admin/credit?address=$addr&asset=$asset&amount=1000")
        seller.post("1", "Wowbit", "100", "Bitcoin", "0.01")
        seller.post("2", "Wowbit", "250", "Bitcoin", "0.02")
        seller.post("3", "Bitcoin", "0.05", "Wowbit", "500")
        me = app.seedWallet()
        for ((addr, asset) in listOf(me.btcWalletAddress to "BTC", me.ethWalletAddress to "WWB", me.ethWalletAddress to "ETH"))
            StubServer.admin("/admin/credit?address=$addr&asset=$asset&amount=1")
        app.login().click("navigation_trades").wait(2000)
    }

    @After
    fun close() = seller.close()

    /** The views with that id on the Buy page's current market (the pager's page in view). */
    private fun all(id: String): List<View> {
        val res = app.activity.resources.getIdentifier(id, "id", app.activity.packageName)
        val pager = app.view("viewPager4") as ViewGroup
        val out = ArrayList<View>()
        fun walk(v: View) { if (v.id == res) out.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        (0 until pager.childCount).map { pager.getChildAt(it) }.filter { it.left == pager.scrollX }.forEach { walk(it) }
        return out
    }

    private fun offers() = all("coin").map { (it as TextView).text.toString() }

    /** Taps the offer (BuyAdapter acts on touch), then Buy on buy_detail and the PIN: ProgressBarWaitingSeller. */
    private fun buy(offer: String) {
        val card = all("cardView").first { (it.findViewById<TextView>(R.id.coin)).text == offer }
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) card.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 1f, 1f, 0))
        app.wait(500).click("btnBuy").wait(1000).pin("123456").wait(2000)
        assertEquals("ProgressBarWaitingSeller", app.screen())
    }

    private fun balance(address: String, asset: String) = StubServer.state().getJSONObject("balances").getJSONObject(address).getString(asset)

    private fun message() = (app.dialog()!!.findViewById<TextView>(R.id.message)).text.toString()

    @Test
    fun theSellersOffersShowByMarketAndTheSearchAndRefreshFollowThem() {
        open("yes")
        assertEquals(listOf("100 WWB", "250 WWB"), offers().sorted())
        app.activity.findViewById<TabLayout>(R.id.tabs_main5).getTabAt(1)!!.select()
        app.wait(1000)
        assertEquals(listOf("0.05 BTC"), offers())
        app.activity.findViewById<TabLayout>(R.id.tabs_main5).getTabAt(0)!!.select()
        app.wait(1000)
        (all("search").first() as EditText).setText("2")
        assertEquals(listOf("250 WWB"), offers())
        seller.post("4", "Wowbit", "300", "Bitcoin", "0.03")
        (app.view("buyRefresh") as SmartRefreshLayout).autoRefresh()
        app.wait(3000)
        assertEquals(listOf("100 WWB", "250 WWB", "300 WWB"), offers().sorted())
    }

    @Test
    fun aBuyTheSellerAcceptsPaysTheSellerAndIsStored() {
        open("yes")
        buy("100 WWB")
        app.wait(8000)
        assertEquals("Transaction Success", (app.dialog()!!.findViewById<TextView>(R.id.textView3)).text)
        assertEquals("1000.01", balance(seller.btcAddress, "BTC"))
        assertEquals("101", balance(me.ethWalletAddress, "WWB"))
        val txs = DataBaseHandler(app.activity).readTXData().map { "${it.txtype} ${it.sv} ${it.ctype} ${it.st}" }
        assertTrue(txs.toString(), txs.containsAll(listOf("Buy 100 WWB ${me.ethWalletAddress}", "Withdraw 0.01 BTC ${seller.btcAddress}")))
        app.click("btnOkaylah").wait(1000)
        assertTrue(app.activity is WOWOO && (app.activity as WOWOO).supportFragmentManager.findFragmentById(R.id.content) is transaction)
        // The buyer's service charge (1 %) is recorded a minute later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        app.wait(2000)
        assertTrue(DataBaseHandler(app.activity).readTXData().any { it.txtype == "Send Fee" && it.sv == "0.0001" })
    }

    @Test
    fun aSellersDeclineEndsInTheDeclineDialog() {
        open("no")
        buy("100 WWB")
        app.wait(5000)
        assertEquals("Seller has decline the transaction. You can continue with another transaction.", message())
        assertEquals("1", balance(me.btcWalletAddress, "BTC"))
        app.click("btnOkaylah")
        assertEquals("WOWOO", app.screen())
    }

    @Test
    fun aSellerWhoNeverAnswersEndsInTheTimeoutDialogAfter30Seconds() {
        open("")
        buy("100 WWB")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        app.wait(500)
        assertEquals("No response from the seller after 30 seconds. You can continue with another transaction.", message())
        assertTrue(StubServer.state().getJSONObject("trades").toString().contains("\"ended\":true"))
        app.click("btnOkaylah")
        assertEquals("WOWOO", app.screen())
    }
}
