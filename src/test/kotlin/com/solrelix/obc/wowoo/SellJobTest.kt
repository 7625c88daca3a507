package com.solrelix.obc.wowoo

import android.widget.Spinner
import android.widget.TextView
import io.socket.client.IO
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** A second client in the buyer's place: authenticates as SocketIO does and keeps what the server sends it. */
class Buyer(uid: String = "buyer1") {
    val lib = CommonLibrary()
    val socket = IO.socket("http://127.0.0.1:3000", IO.Options().apply { path = "/main" })
    val got = CopyOnWriteArrayList<List<String>>()

    init {
        for (ev in listOf("buyConfirmation", "BuyerConnectionStatus", "manualPay"))
            socket.on(ev) { args -> got.add(listOf(ev) + args.map { it.toString() }) }
        socket.connect()
        val salt = lib.rand(10000, 99999)
        socket.emit("authenticate", lib.getSha256(lib.getSha256(salt.toString()) + lib.getSha256("wowoo-socket-secret")), salt)
        socket.emit("send-nickname", "Bob($uid)")
    }
}

@RunWith(RobolectricTestRunner::class)
class SellJobTest {
    private val app = RuntimeEnvironment.getApplication() as SocketIO

    @Before
    fun server() {
        StubServer.start(); StubServer.admin("/admin/reset")
        // The app's sockets connected before the server was up: dropped, the app's own handshake
        // (backgroundTaskSocketIO) connects and authenticates them again when a screen opens.
        app.getmSocket().disconnect(); app.getnSocket().disconnect()
    }

    private fun show(d: AppDriver, title: String) {
        println("---- $title " + d.screen()); d.texts().filter { !it.contains("navigation_bar") }.forEach(::println)
    }

    @Test
    fun explore() {
        val d = AppDriver()
        val u = d.seedWallet()
        StubServer.admin("/admin/credit?address=${u.btcWalletAddress}&asset=BTC&amount=1")
        StubServer.admin("/admin/credit?address=${u.ethWalletAddress}&asset=WWB&amount=100")
        StubServer.admin("/admin/credit?address=${u.ethWalletAddress}&asset=ETH&amount=1")
        d.login()
        d.click("navigation_trades").wait(2000)
        (d.view("spinnerCoinSell") as Spinner).setSelection(2); d.wait(500)
        (d.view("spinnerCoinReceive") as Spinner).setSelection(1); d.wait(500)
        d.type("txtValueSell", "0.1").wait(3000)
        d.type("txtSellingPrice", (d.view("outMin") as TextView).text.toString())
        (d.view("spinnerTransFees") as Spinner).setSelection(1); d.wait(500)
        d.click("btnSell").wait(2000)
        show(d, "sell")
        d.click("button1").wait(1000)
        d.pin("123456").wait(3000)
        d.click("btnOkay").wait(3000)
        show(d, "okay")
        val st = StubServer.state()
        println("STATE orders " + st.get("orders"))
        val room = st.getJSONArray("orders").getJSONObject(0).getString("id")
        val buyer = Buyer()
        val e = encryptions()
        val buyerBtc = e.dencr(org.json.JSONObject(StubServer.admin("/dev/api/v1/createBIP2?passphrase=" + e.encr("New"), false)).getString("result")).split("_X_")[1].split("_Y_")[0]
        Thread.sleep(1000)
        buyer.socket.emit("buyingCoin", "0.0000002g30", "100000 WWB", buyerBtc, room)
        d.wait(2000)
        show(d, "noti")
        d.click("decline").wait(2000)
        show(d, "decline")
        println("BUYER " + buyer.got)
        println("STATE trades " + StubServer.state().get("trades"))
        d.click("btnProcessDone").wait(3000)
        show(d, "done")
        buyer.socket.emit("buyingCoin", "0.0000002g30", "100000 WWB", buyerBtc, room)
        d.wait(3000)
        show(d, "noti2")
        d.click("agree").wait(3000)
        show(d, "agree")
        d.wait(12000)
        show(d, "agree+12")
        println("LOCAL " + DataBaseHandler(app).readTXDataByType("Sell").map { listOf(it.st, it.sv, it.txid, it.txstatus) } + DataBaseHandler(app).readTXDataByType("Send Fee").map { listOf(it.st, it.sv, it.txid, it.txstatus) })
        println("BUYER " + buyer.got)
        println("STATE3 " + StubServer.state().let { it.get("trades").toString() + "\n" + it.get("txs") + "\n" + it.get("orders") })
    }
}
