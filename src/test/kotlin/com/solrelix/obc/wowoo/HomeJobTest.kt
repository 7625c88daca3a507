/*
 * Tests the main screen's home, price and lockup views against values set on the stub server. Each
 * test resets the server, seeds a wallet through AppDriver, sets balances, prices or a lockup by
 * admin calls and then logs in. balance() swipes the ViewPager to a page and reads the matching
 * child fragment's coin_balance, while shown() returns the fragment in R.id.content. Lockup end
 * dates are set in epoch seconds from the real clock, the clock the app's countdown reads.
 */
package com.solrelix.obc.wowoo

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jjoe64.graphview.GraphView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant

/** Run from the start: home's balance pages, the price list and its charts, the lockup panel. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {
    /**
     * A driver per test instance, so each test's app runs on its own.
     */
    private val app = AppDriver()

    @Before
    fun server() {
        StubServer.start()
        StubServer.admin("/admin/reset")
    }

    /**
     * Throws when the content area holds no fragment.
     */
    private fun shown(): Fragment = (app.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content)!!

    private fun credit(address: String, asset: String, amount: String) = StubServer.admin("/admin/credit?address=$address&asset=$asset&amount=$amount")

    /** The balance on home's balance page [page] (0 WWB, 1 BTC, 2 ETH, 3 LFX, 4 WWX), swiped to as a user would. */
    private fun balance(page: Int): String {
        (app.view("contain") as ViewPager).currentItem = page
        app.wait(300)
        // The list's order must match the pager's pages: 0 WWB, 1 BTC, 2 ETH, 3 LFX, 4 WWX.
        val cls = listOf(Wowbit_bal_home::class, Bitcoin_bal::class, Ethereum_bal::class, Lifex_bal::class, Wowooex_bal::class)[page]
        // single() fails unless exactly one fragment of that class is attached.
        val f = shown().childFragmentManager.fragments.single { it.javaClass == cls.java }
        val text = { f.view!!.findViewById<TextView>(R.id.coin_balance).text.toString() }
        // the page shows 0 until its balance fetch lands (up to 3 s)
        app.until(3000) { text() != "0" }
        // A balance that really is 0 is returned only after the full 3 s.
        return text()
    }

    @Test
    fun homeShowsTheServerBalancesAndTheNewOneAfterARefresh() {
        val u = app.seedWallet()
        credit(u.wwbWalletAddress, "WWB", "20"); credit(u.btcWalletAddress, "BTC", "1.5"); credit(u.ethWalletAddress, "ETH", "0.7")
        credit(u.lesWalletAddress, "LFX", "12"); credit(u.wwxWalletAddress, "WWX", "3")
        app.login()
        // Each page shows the credited amount exactly as text, for example 1.5.
        assertEquals(listOf("20", "1.5", "0.7", "12", "3"), (0..4).map { balance(it) })

        // 5 more LFX on top of 12 gives the 17 expected after the refresh.
        credit(u.lesWalletAddress, "LFX", "5")
        (app.view("refreshLayout") as SmartRefreshLayout).autoRefresh()
        app.wait(3000)
        assertEquals("17", balance(3))
    }

    @Test
    fun thePriceListShowsTheServerPricesAndEachRowOpensItsChart() {
        app.seedWallet()
        // Prices are set for BTC, WWB and LFX only.
        StubServer.admin("/admin/set?key=price.BTC&value=42000")
        StubServer.admin("/admin/set?key=price.WWB&value=0.84")
        StubServer.admin("/admin/set?key=price.LFX&value=0.05")
        app.login()
        val rows = { app.view("price_list") as RecyclerView }
        val row = { i: Int, id: Int -> rows().findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("WWB", "BTC", "ETH", "LFX"), (0..3).map { row(it, R.id.textCoinId) })
        assertEquals(listOf("0.00002", "42000", "1800", "0.05"), (0..3).map { row(it, R.id.priceCoinId) })
        // LFX in BTC is its USD price over BTC's
        assertEquals("0.00000119047619", row(3, R.id.perBtcPrice))

        // Chart URLs are this resource string followed by the pair's path.
        val host = app.activity.getString(R.string.priceWeb)
        // Each entry holds the path, the title and the price the page shows, for rows 0 to 2.
        for ((i, page) in listOf(listOf("/wwbbtc", "Wowbit", "0.00002"), listOf("/btcusd", "Bitcoin", "42000"), listOf("/ethusd", "Ethereum", "1800")).withIndex()) {
            rows().findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            app.wait(1000)
            // follow() has opened WebActivity by then, so the activity in front carries the
            // started intent.
            val started = app.activity.intent
            assertEquals(WebActivity::class.java.name, started.component!!.className)
            assertEquals(host + page[0], started.getStringExtra("url"))
            assertEquals(page[1], started.getStringExtra("title"))
            // The chart page is fetched from the stub server directly to check that it shows the
            // price in a table cell.
            val html = OkHttpClient().newCall(Request.Builder().url(host + page[0]).build()).execute().body()!!.string()
            assertTrue(html, html.contains("<td>${page[2]}</td>"))
            // Back finishes WebActivity and returns to home.
            app.back().wait(1000)
            assertEquals(home::class.java, shown().javaClass)
        }

        // Row 3, LFX, opens the in-app priceles fragment instead of a web page.
        rows().findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        app.wait(2000)
        assertEquals(priceles::class.java, shown().javaClass)
        assertEquals("$ 0.05", (app.view("priceCoinId") as TextView).text.toString())
        // The chart holds a single series whose highest point is the set price, 0.05.
        assertEquals(0.05, (app.view("graphLES") as GraphView).series.single().highestValueY, 1e-9)
        // a range button draws LFX's history again, on the main thread
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) app.view("hourbtn").dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 1f, 1f, 0))
        // The series is read again once the redraw has filled it, within the default 15 s.
        app.until { (app.view("graphLES") as GraphView).series.isNotEmpty() }
        assertEquals(0.05, (app.view("graphLES") as GraphView).series.single().highestValueY, 1e-9)
        // action_add leaves the chart for home.
        app.click("action_add").wait(1500)
        assertEquals(home::class.java, shown().javaClass)
    }

    /** A stored user with 100 WWB, 50 of them locked on the server for a month. */
    private fun lockedWallet(): UserData {
        val u = app.seedWallet()
        credit(u.wwbWalletAddress, "WWB", "100")
        // extra6 of the last rud6 row is passed as the lockup key.
        val key = DataBaseHandler(RuntimeEnvironment.getApplication()).rud6().last().extra6
        // Locks 50 of the 100 WWB for one month.
        StubServer.admin("/dev/api/v1/lockup?address=${u.wwbWalletAddress}&key=$key&amount=50&months=1")
        return u
    }

    /** Moves the server's end of u's lockup to the given epoch second. */
    private fun lockupEnd(u: UserData, epochSecond: Long) = StubServer.admin("/admin/set?key=lockupEnd.${u.wwbWalletAddress}&value=$epochSecond")

    @Test
    fun theLockupPanelCountsDownToTheServerEndDateAndUnlocksAfterIt() {
        val u = lockedWallet()
        // the app's countdown reads the device clock, as the server does (Robolectric's own clock runs behind it)
        lockupEnd(u, Instant.now().epochSecond + 2 * 86400 + 600)
        app.login()
        // Two days and ten minutes ahead shows as "2 Days".
        assertEquals("2 Days", (app.view("timerText") as TextView).text)
        // 52.5 WWB is the 50 locked × 1.05.
        assertEquals("52.5 WWB", (app.view("total") as TextView).text)

        // An end one second in the past makes the lockup due.
        lockupEnd(u, Instant.now().epochSecond - 1)
        // Leaving home and coming back reloads the panel, which then shows the unlock button.
        app.click("navigation_wallet").wait(1500).click("navigation_home").wait(1500)
        assertEquals(View.VISIBLE, app.view("unlock_container").visibility)
        app.click("btnUnlock").wait(1500)

        assertTrue(app.dialog()!!.isShowing)
        val lockup = StubServer.state().getJSONObject("lockups").getJSONObject(u.wwbWalletAddress)
        assertFalse(lockup.getBoolean("active"))
        // The server pays out the same 52.5 that the panel showed.
        assertEquals("52.5", lockup.getString("paid"))
        app.click("btnAgree")
        (app.view("refreshLayout") as SmartRefreshLayout).autoRefresh()
        app.wait(3000)
        // 102.5 is the 50 unlocked WWB plus the 52.5 paid out.
        assertEquals("102.5", balance(0))
    }

    @Test
    fun anUnlockTheServerRefusesKeepsTheButtonToTryAgain() {
        val u = lockedWallet()
        lockupEnd(u, Instant.now().epochSecond - 1)
        // Due by the device's clock, so the app offers the unlock.
        app.login().until { app.view("unlock_container").visibility == View.VISIBLE }
        // the server's end date is later than the device's clock: it refuses the unlock
        lockupEnd(u, Instant.now().epochSecond + 600)
        app.click("btnUnlock").wait(1500).click("btnAgree")

        // The lockup stays active on the server, and the button stays visible for another try.
        assertTrue(StubServer.state().getJSONObject("lockups").getJSONObject(u.wwbWalletAddress).getBoolean("active"))
        assertEquals(View.VISIBLE, app.view("unlock_container").visibility)
    }
}
