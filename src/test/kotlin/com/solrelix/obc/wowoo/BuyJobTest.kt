package com.solrelix.obc.wowoo

import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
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
        main.on("selletNoti") { a -> Thread { try { answer(a) } catch (t: Throwable) { t.printStackTrace(); println("SELLERERR $t") } }.start() }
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

@RunWith(RobolectricTestRunner::class)
class BuyJobTest {
    companion object {
        // Up before the app (and its sockets) starts, so they authenticate on this server
        @BeforeClass @JvmStatic
        fun up() {
            StubServer.start()
            StubServer.admin("/admin/reset")
        }
    }

    @Before
    fun reset() {
        StubServer.admin("/admin/reset")
    }

    private fun all(app: AppDriver, id: String): List<android.view.View> {
        val out = ArrayList<android.view.View>()
        val res = app.activity.resources.getIdentifier(id, "id", app.activity.packageName)
        fun walk(v: android.view.View) { if (v.id == res) out.add(v); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(app.activity.window.decorView)
        return out
    }

    @Test
    fun scratch() {
        val sio0 = RuntimeEnvironment.getApplication() as SocketIO
        for ((n, sk) in listOf("m" to sio0.getmSocket(), "n" to sio0.getnSocket()))
            for (ev in listOf(Socket.EVENT_CONNECT, Socket.EVENT_DISCONNECT, Socket.EVENT_RECONNECT, Socket.EVENT_CONNECT_ERROR, Socket.EVENT_ERROR, Socket.EVENT_RECONNECT_ATTEMPT))
                sk.on(ev) { a -> println("SOCK $n $ev ${System.currentTimeMillis()} ${a.toList()}") }
        val seller = SellerClient("yes")
        StubServer.admin("/admin/credit?address=${seller.ethAddress}&asset=WWB&amount=1000")
        StubServer.admin("/admin/credit?address=${seller.ethAddress}&asset=ETH&amount=1")
        StubServer.admin("/admin/credit?address=${seller.btcAddress}&asset=BTC&amount=1")
        seller.post("1", "Wowbit", "100", "Bitcoin", "0.01")
        seller.post("2", "Wowbit", "250", "Bitcoin", "0.02")
        seller.post("3", "Bitcoin", "0.05", "Wowbit", "500")
        Thread.sleep(1000)
        val app = AppDriver()
        val me = app.seedWallet()
        StubServer.admin("/admin/credit?address=${me.btcWalletAddress}&asset=BTC&amount=1")
        app.login()
        println(app.screen()); app.texts().forEach { println("  $it") }
        StubServer.admin("/admin/credit?address=${me.ethWalletAddress}&asset=WWB&amount=1000")
        StubServer.admin("/admin/credit?address=${me.ethWalletAddress}&asset=ETH&amount=1")
        app.click("navigation_trades").wait(3000)
        println("CARDS " + all(app, "cardView").size)
        app.activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs_main5).getTabAt(1)!!.select()
        app.wait(500)
        (all(app, "search")[1] as android.widget.EditText).setText("0.0")
        app.wait(500)
        println("AFTERSEARCH " + app.screen()); app.texts().forEach { println("  $it") }
        val card = all(app, "cardView").last()
        for (a in intArrayOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, a, 1f, 1f, 0))
        app.wait(1000)
        println("DETAIL " + app.screen()); app.texts().forEach { println("  $it") }
        app.click("btnBuy").wait(2000)
        println("PIN " + app.screen()); app.texts().forEach { println("  $it") }
        app.pin("123456").wait(3000)
        println("AFTERPIN " + app.screen()); app.texts().forEach { println("  $it") }
        app.wait(10000)
        println("END " + app.screen()); app.texts().forEach { println("  $it") }
        app.click("btnOkaylah").wait(2000)
        println("END2 " + app.screen()); app.texts().forEach { println("  $it") }
        app.wait(65000)
        println("END3 " + app.screen()); app.texts().forEach { println("  $it") }
        println("TX " + DataBaseHandler(app.activity).readTXData().map { listOf(it.txtype, it.ctype, it.sv, it.txstatus, it.txid.take(12), it.sf.take(8), it.st.take(8)) })
        val st = StubServer.state()
        println("BAL " + st.opt("balances"))
        println("ORDERS " + st.opt("orders"))
        val ev = st.getJSONArray("events"); for (i in 0 until ev.length()) println("EV " + ev.get(i).toString().take(300))
        println("SOCKETS " + st.opt("sockets"))
        val sio = app.activity.application as SocketIO
        println("APP " + sio.getmSocket().connected() + " " + sio.getnSocket().connected())
        println("DB " + DataBaseHandler(app.activity).readData().map { it.id + ":" + it.sCoin })
        seller.close()
    }
}
