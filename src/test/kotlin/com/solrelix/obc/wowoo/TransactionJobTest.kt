/*
 * Builds transaction history on the stub server and in the local database, then reads the
 * transaction tab. Before each test the server is reset and a seeded wallet is credited with 1 ETH
 * and 0.02 BTC. sendEth and sendBtc run the app's own create, validate and broadcast chain and
 * block in await until the txid comes back. Rows are then inserted as the app stores them, the tab
 * is opened, and pull forces a refresh. blockSeconds is set to 0 or 3600 so that sends read back
 * as confirmed or as pending.
 */
package com.solrelix.obc.wowoo

import android.view.MotionEvent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The transaction tab after sends and receives on the stub server, and a row's detail. */
@RunWith(RobolectricTestRunner::class)
class TransactionJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private val d = AppDriver()
    private lateinit var user: UserData
    private val ethTo = "0x2222222222222222222222222222222222222222"
    private val btcTo = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT"
    /**
     * Uses the same yyyy/MM/dd HH:mm:ss pattern as the stored rows' timestamps.
     */
    private val now get() = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())

    @Before
    fun wallet() {
        StubServer.start()
        StubServer.admin("/admin/reset")
        user = d.seedWallet()
        StubServer.admin("/admin/credit?address=${user.ethWalletAddress}&asset=ETH&amount=1")
        StubServer.admin("/admin/credit?address=${user.btcWalletAddress}&asset=BTC&amount=0.02")
    }

    /** Make, validate and broadcast with the app's ETHfunction calls; answers the txid. */
    private fun sendEth(amount: String): String = await { done ->
        val eth = ETHfunction()
        // Takes extra6 from the last rud6 row as an argument. Each step runs in the callback of
        // the one before, create then validate then broadcast, and done gets the broadcast's
        // answer.
        eth.createRawTransactionEth(ethTo, amount, user.ethWalletAddress, DataBaseHandler(app).rud6().last().extra6, "0.00000002") { raw ->
            eth.validateRawTransaction(raw) { eth.broadcastRawTransaction(raw, done) }
        }
    }

    private fun sendBtc(amount: String): String = await { done ->
        val btc = BTCfunction()
        btc.createRawTransactionBtcWithoutSC(app, user.btcWallet, user.btcWalletAddress, btcTo, amount,
            DataBaseHandler(app).rud2().last().extra2, BigDecimal("0.00000002").multiply(BigDecimal(1000000))) { raw ->
            btc.validateRawTransactionBtc(app, raw) { btc.broadcastRawTransactionBtc(app, raw, "") { done(it[1]) } }
        }
    }

    /**
     * Blocks up to 20 s for the first answer of an asynchronous chain; a chain that never answers
     * fails the assert instead of hanging the test. A later answer would only overwrite result,
     * because countDown on a latch already at zero does nothing.
     */
    private fun await(call: ((String) -> Unit) -> Unit): String {
        val latch = CountDownLatch(1)
        var result = ""
        call { result = it; latch.countDown() }
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        return result
    }

    /**
     * Logs in, opens the tab and gives the list 5 s to load.
     */
    private fun openTab() = d.login().click("navigation_transaction").wait(5000)

    /** Drags the list down; Robolectric draws no frames, so the spinner's animation never ends and calls the listener. */
    private fun pull() {
        val v = d.view("swipelayout") as SwipeRefreshLayout
        // A press at y 20 followed by twenty moves of 40 px each drags the finger 800 px, to y
        // 820, far past the distance the spinner needs.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 20f, 0))
        for (i in 1..20) v.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, MotionEvent.ACTION_MOVE, 100f, 20f + 40 * i, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 100f, 820f, 0))
        // isRefreshing is true only if the drag crossed the spinner's threshold.
        assertTrue(v.isRefreshing)
        // mListener is a private field of SwipeRefreshLayout. Calling it directly does the work
        // that the animation's end would have done.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(v) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits for the refresh to finish reading the server.
        d.wait(4000)
    }

    /** Picks a coin in the spinner: 0 Wowbit, 1 Bitcoin, 2 Ethereum, 3 Lifex, 4 Wowoo Exchange. */
    private fun coin(position: Int) {
        (d.view("spinnerCoinTran") as Spinner).setSelection(position, false)
        // Waits for the list to reload for the chosen coin.
        d.wait(1500)
    }

    /**
     * Reads only the rows laid out now, each as coin|coin2|status2 with the texts trimmed, for
     * example "Send Ethereum|- 0.2|Success".
     */
    private fun rows(): List<String> {
        val list = d.view("recyclerView") as RecyclerView
        return (0 until list.childCount).map { i ->
            listOf(R.id.coin, R.id.coin2, R.id.status2).joinToString("|") { list.getChildAt(i).findViewById<TextView>(it).text.trim() }
        }
    }

    /** Taps a row and answers the detail dialog's texts; OK closes it. */
    private fun detail(row: Int): List<String> {
        (d.view("recyclerView") as RecyclerView).getChildAt(row).findViewById<View>(R.id.tx_detail).performClick()
        d.wait(2000)
        // texts() puts a "-- dialog --" line before the dialog's own lines, which have the form
        // "[id] text", so dropping everything before that marker keeps only the dialog.
        val texts = d.texts().dropWhile { it != "-- dialog --" }
        d.click("btnOkay")
        return texts
    }

    private fun serverFee(txid: String): String {
        val txs = StubServer.state().getJSONArray("txs")
        // first throws if the server holds no transaction with that txid.
        return (0 until txs.length()).map { txs.getJSONObject(it) }.first { it.getString("txid") == txid }.getString("fee")
    }

    @Test
    fun listShowsSendsAndReceivesByCoinNewestFirst() {
        // With blockSeconds at 0 the send reads back as confirmed.
        StubServer.admin("/admin/set?key=blockSeconds&value=0")
        sendEth("0.2")
        // a buy and a sale of WWB, stored as the exchange stores them (insertTXBuy, finishSale)
        CommonLibrary().insertTXBuy(app, "100 WWB", "0x" + "b".repeat(64), ethTo, listOf(user), DataBaseHandler(app))
        DataBaseHandler(app).insertTX(TXListDataTx("", ethTo, user.wwbWalletAddress, "50", "0x" + "5".repeat(64), "WWB", "Sell", "0.00042", "Success", "2020/01/01 00:00:00"))
        openTab()
        pull()
        coin(2)
        // The list is newest first: the 0.2 send comes above the 1 ETH credit made before it.
        assertEquals(listOf("Send Ethereum|- 0.2|Success", "Receive Ethereum|+ 1|Success"), rows())
        // 1 − 0.2 − 0.00042 = 0.79958, so the balance shown has the send's fee taken off as well.
        assertEquals("0.79958 ETH", (d.view("coin_balance") as TextView).text.toString())
        coin(1)
        assertEquals(listOf("Receive Bitcoin|+ 0.02|Success"), rows())
        coin(0)
        // The buy is Pending and sits above the sale, which carries a fixed earlier timestamp.
        assertEquals(listOf("Buy Wowbit|+ 100|Pending", "Sell Wowbit|- 50|Success"), rows())
    }

    @Test
    fun rowOpensItsDetailWithTheServersStatusAndFee() {
        // With blockSeconds at 3600 both sends are still unconfirmed when the tab first opens.
        StubServer.admin("/admin/set?key=blockSeconds&value=3600")
        // stored as the app's sends store them: BTC pending without a fee, ETH with "Waiting <gas price>"
        val btcTx = sendBtc("0.005")
        DataBaseHandler(app).insertTX(TXListDataTx("", btcTo, user.btcWalletAddress, "0.005", btcTx, "BTC", "Send", "", "Pending", now))
        val ethTx = sendEth("0.2")
        DataBaseHandler(app).insertTX(TXListDataTx("", ethTo, user.ethWalletAddress, "0.2", ethTx, "ETH", "Send", "Waiting 0.00000002", "Success", now))
        openTab()
        coin(1)
        // Row 0 is the only BTC row; while it is pending its detail has no feeValue line.
        val pending = detail(0)
        assertTrue(pending.containsAll(listOf("[statusTxt] Pending", "[typeTxt] Send Bitcoin", "[valueTxt] 0.005  BTC", "[txIdTxt] $btcTx")))
        assertFalse(pending.any { it.startsWith("[feeValue]") })

        // Setting blockSeconds back to 0 and pulling makes the list read each status from the
        // server again.
        StubServer.admin("/admin/set?key=blockSeconds&value=0")
        pull()
        coin(1)
        assertTrue(detail(0).contains("[statusTxt] Success"))
        coin(2)
        // The server's fee goes through stripTrailingZeros and toPlainString to match the dialog's
        // text, so 0.000420 becomes 0.00042.
        assertTrue(detail(0).contains("[feeValue] ${BigDecimal(serverFee(ethTx)).stripTrailingZeros().toPlainString()} ETH"))
        // the BTC fee, looked up when the confirmed row opened, shows once the list is read again
        coin(1)
        // Unlike the ETH fee, the BTC fee is compared with the server's string exactly as it is.
        assertTrue(detail(0).contains("[feeValue] ${serverFee(btcTx)} BTC"))
    }
}
