package com.solrelix.obc.wowoo

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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
 * The seller's app on another device, as a plain Socket.IO client: it authenticates as SocketIO does,
 * posts offers with insertWowoo and answers a buyer's sellerNoti a moment later as sell_confirmation
 * does, "yes" with the txid of the WWB the buyer gets (here minted), "no", or (answer "") not at all.
 */
class SellerClient(var answer: String) {
    private val wallet = StubServer.bip2().split("_X_")
    val btcAddress = wallet[1].substringBefore("_Y_")
    private val ethAddress = wallet[3].substringBefore("_Y_")
    val uid = "wowoo" + (100000000..999999999).random()
    private val socket = StubServer.peer("Bob($uid)")

    init {
        // sellerNoti: price, room, buyer's address, fee
        socket.on("sellerNoti") { a -> Thread { Thread.sleep(3000); answer(a) }.start() }
    }

    private fun answer(a: Array<Any>) {
        if (answer == "yes") {
            val txid = JSONObject(StubServer.admin("/admin/credit?address=${a[2]}&asset=WWB&amount=${a[0].toString().substringBefore(" ")}")).getString("txid")
            socket.emit("SellConfirmation", "yes", a[1], txid, ethAddress)
        } else if (answer == "no") socket.emit("SellConfirmation", "no", a[1], "Seller decline", "Unknown")
    }

    /** An offer of sValue sCoin for rValue rCoin, paid to the seller's address of rCoin, as the sell page posts it. */
    fun post(id: String, sCoin: String, sValue: String, rCoin: String, rValue: String) = socket.emit("insertWowoo", JSONArray().put(JSONObject(mapOf(
        "id" to uid + id, "f_uid" to uid, "name" to ethAddress, "sCoin" to sCoin, "rCoin" to rCoin, "sValue" to sValue, "rValue" to rValue,
        "pubAddr" to if (rCoin == "Bitcoin") btcAddress else ethAddress, "timestamp" to SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()),
        "xfee" to "0.00002g30"))).toString())

    fun close() { socket.close() }
}

/** From the main screen: the offers of a seller (a second client) on the Buy page, and buying one. */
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

    /**
     * A seller with two WWB offers and a BTC one, the first paid in pay; the buyer, with 1 BTC (and
     * 1 LFX and ETH when pay is Liberty), logs in and opens the trades tab.
     */
    private fun open(answer: String, pay: String = "Bitcoin") {
        StubServer.admin("/admin/reset")
        seller = SellerClient(answer)
        seller.post("1", "Wowbit", "100", pay, "0.01")
        seller.post("2", "Wowbit", "250", "Bitcoin", "0.02")
        seller.post("3", "Bitcoin", "0.05", "Wowbit", "500")
        me = app.seedWallet()
        StubServer.admin("/admin/credit?address=${me.btcWalletAddress}&asset=BTC&amount=1")
        if (pay == "Liberty") for (asset in listOf("LFX", "ETH")) StubServer.admin("/admin/credit?address=${me.ethWalletAddress}&asset=$asset&amount=1")
        app.login()
        // the order book comes over the socket after login; the trades tab reads what is stored by then
        app.until(10000) { DataBaseHandler(app.activity).readData().isNotEmpty() }
        app.click("navigation_trades").wait(2000)
    }

    @After
    fun close() = seller.close()

    /** The Buy page's market in view (wwb or btc) and its offer cards. */
    private fun page(): View {
        val pager = app.view("viewPager4") as ViewPager
        return FragmentManager.findFragment<Fragment>(pager).childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:${pager.currentItem}")!!.requireView()
    }

    private fun cards(): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) { if (v.id == R.id.cardView) out.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(page())
        return out
    }

    private fun offers() = cards().map { it.findViewById<TextView>(R.id.coin).text.toString() }.sorted()

    private fun market(tab: Int) = app.activity.findViewById<TabLayout>(R.id.tabs_main5).getTabAt(tab)!!.select().also { app.wait(500) }

    /** Taps the offer (BuyAdapter acts on touch), then Buy on buy_detail and the PIN: ProgressBarWaitingSeller. */
    private fun buy(offer: String) {
        val card = cards().first { it.findViewById<TextView>(R.id.coin).text == offer }
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) card.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 1f, 1f, 0))
        app.wait(500).click("btnBuy").wait(1000).pin("123456").wait(1500)
        assertEquals("ProgressBarWaitingSeller", app.screen())
    }

    private fun balance(address: String, asset: String) = StubServer.state().getJSONObject("balances").getJSONObject(address).getString(asset)

    private fun message() = app.dialog()!!.findViewById<TextView>(R.id.message).text.toString()

    @Test
    fun theSellersOffersShowByMarketAndTheSearchAndRefreshFollowThem() {
        open("yes")
        assertEquals(listOf("100 WWB", "250 WWB"), offers())
        market(1)
        assertEquals(listOf("0.05 BTC"), offers())
        market(0)
        page().findViewById<EditText>(R.id.search).setText("2")
        app.wait(300)
        assertEquals(listOf("250 WWB"), offers())
        seller.post("4", "Wowbit", "300", "Bitcoin", "0.03")
        (app.view("buyRefresh") as SmartRefreshLayout).autoRefresh()
        app.until { page().findViewById<RecyclerView>(R.id.wwbrecyclerView).adapter?.itemCount == 3 }
        // three offers now, the new one first (the screen shows two cards)
        assertEquals(3, page().findViewById<RecyclerView>(R.id.wwbrecyclerView).adapter!!.itemCount)
        assertTrue(offers().toString(), "300 WWB" in offers())
    }

    @Test
    fun aBuyTheSellerAcceptsPaysTheSellerAndIsStored() {
        open("yes")
        buy("100 WWB")
        app.wait(6000)
        assertEquals("Transaction Success", app.dialog()!!.findViewById<TextView>(R.id.textView3).text)
        assertEquals("0.01", balance(seller.btcAddress, "BTC"))
        assertEquals("100", balance(me.ethWalletAddress, "WWB"))
        val txs = DataBaseHandler(app.activity).readTXData().map { "${it.txtype} ${it.sv} ${it.ctype} ${it.st}" }
        assertTrue(txs.toString(), txs.containsAll(listOf("Buy 100 WWB ${me.ethWalletAddress}", "Withdraw 0.01 BTC ${seller.btcAddress}")))
        app.click("btnOkaylah").wait(1000)
        assertTrue((app.activity as WOWOO).supportFragmentManager.findFragmentById(R.id.content) is transaction)
        // The buyer's service charge (1 %) is recorded a minute later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        app.wait(2000)
        assertTrue(DataBaseHandler(app.activity).readTXData().any { it.txtype == "Send Fee" && it.sv == "0.0001" })
    }

    @Test
    fun aBuyPaidInLesChargesTheServiceFeeOnceItIsSent() {
        open("yes", "Liberty")
        buy("100 WWB")
        app.wait(6000)
        assertEquals("Transaction Success", app.dialog()!!.findViewById<TextView>(R.id.textView3).text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        app.wait(3000)
        val txs = DataBaseHandler(app.activity).readTXData().map { "${it.txtype} ${it.ctype} ${it.txstatus}" }
        assertTrue(txs.toString(), "Send Fee LES Success" in txs)
    }

    @Test
    fun aBuyLeftBeforeTheSellerAnswersIsNotPaidByTheClosedScreen() {
        open("yes")
        buy("100 WWB")
        app.back().back()
        assertEquals("WOWOO", app.screen())
        app.wait(5000)
        assertEquals("1", balance(me.btcWalletAddress, "BTC"))
        assertTrue(DataBaseHandler(app.activity).readTXData().none { it.txtype == "Withdraw" })
    }

    @Test
    fun aDeclinedOrUnansweredBuyEndsInItsDialogAndPaysNothing() {
        open("no")
        buy("100 WWB")
        app.wait(4000)
        assertEquals("Seller has decline the transaction. You can continue with another transaction.", message())
        app.click("btnOkaylah").click("navigation_trades").wait(1000)
        seller.answer = ""
        buy("250 WWB")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        app.wait(500)
        assertEquals("No response from the seller after 30 seconds. You can continue with another transaction.", message())
        assertTrue(StubServer.state().getJSONObject("trades").getJSONObject(seller.uid + "2").getBoolean("ended"))
        assertEquals("1", balance(me.btcWalletAddress, "BTC"))
        app.click("btnOkaylah")
        assertEquals("WOWOO", app.screen())
    }
}
