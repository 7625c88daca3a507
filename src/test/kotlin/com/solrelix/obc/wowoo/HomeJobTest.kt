package com.solrelix.obc.wowoo

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jjoe64.graphview.GraphView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant

/** Jobs J08, J09 and J23 run from the start: home's balance pages, the price list and its charts, the lockup panel. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {
    private val app = AppDriver()

    @Before
    fun server() {
        StubServer.start()
        StubServer.admin("/admin/reset")
    }

    private fun shown(): Fragment = (app.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content)!!

    private fun credit(address: String, asset: String, amount: String) = StubServer.admin("/admin/credit?address=$address&asset=$asset&amount=$amount")

    /** The balance on home's balance page [page] (0 WWB, 1 BTC, 2 ETH, 3 LFX, 4 WWX), swiped to as a user would. */
    private fun balance(page: Int): String {
        (app.view("contain") as ViewPager).currentItem = page
        app.wait(300)
        val cls = listOf(Wowbit_bal_home::class, Bitcoin_bal::class, Ethereum_bal::class, Lifex_bal::class, Wowooex_bal::class)[page]
        val f = shown().childFragmentManager.fragments.single { it.javaClass == cls.java }
        return f.view!!.findViewById<TextView>(R.id.coin_balance).text.toString()
    }

    @Test
    fun homeShowsTheServerBalancesAndTheNewOneAfterARefresh() {
        val u = app.seedWallet()
        credit(u.wwbWalletAddress, "WWB", "20"); credit(u.btcWalletAddress, "BTC", "1.5"); credit(u.ethWalletAddress, "ETH", "0.7")
        credit(u.lesWalletAddress, "LFX", "12"); credit(u.wwxWalletAddress, "WWX", "3")
        app.login()
        assertEquals(listOf("20", "1.5", "0.7", "12", "3"), (0..4).map { balance(it) })

        credit(u.lesWalletAddress, "LFX", "5")
        (app.view("refreshLayout") as SmartRefreshLayout).autoRefresh()
        app.wait(3000)
        assertEquals("17", balance(3))
    }

    @Test
    fun thePriceListShowsTheServerPricesAndEachRowOpensItsChart() {
        app.seedWallet()
        StubServer.admin("/admin/set?key=price.BTC&value=42000")
        app.login()
        val rows = { app.view("price_list") as RecyclerView }
        val btcRow = rows().findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("BTC", btcRow.findViewById<TextView>(R.id.textCoinId).text)
        assertTrue(btcRow.findViewById<TextView>(R.id.priceCoinId).text.startsWith("42000"))

        for ((row, chart) in listOf(pricewwb::class, pricebtc::class, priceeth::class, priceles::class).withIndex()) {
            rows().findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            app.wait(2000)
            assertEquals(chart.java, shown().javaClass)
            if (chart == pricebtc::class) {
                assertTrue((app.view("priceCoinId") as TextView).text.startsWith("$ 42000"))
                assertTrue((app.view("graphBTC") as GraphView).series.single().highestValueY >= 42000.0)
            }
            app.click("action_add").wait(1500)
            assertEquals(home::class.java, shown().javaClass)
        }
    }

    @Test
    fun theLockupPanelCountsDownToTheServerEndDateAndUnlocksAfterIt() {
        val u = app.seedWallet()
        credit(u.wwbWalletAddress, "WWB", "100")
        val key = DataBaseHandler(RuntimeEnvironment.getApplication()).rud6().last().extra6
        StubServer.admin("/dev/api/v1/lockup?address=${u.wwbWalletAddress}&key=$key&amount=50&months=1")
        // the app's countdown reads the device clock, as the server does (Robolectric's own clock runs behind it)
        StubServer.admin("/admin/set?key=lockupEnd.${u.wwbWalletAddress}&value=${Instant.now().epochSecond + 2 * 86400 + 600}")
        app.login()
        assertEquals("2 Days", (app.view("timerText") as TextView).text)
        assertEquals("52.5 WWB", (app.view("total") as TextView).text)

        StubServer.admin("/admin/set?key=lockupEnd.${u.wwbWalletAddress}&value=${Instant.now().epochSecond - 1}")
        app.click("navigation_wallet").wait(1500).click("navigation_home").wait(1500)
        assertEquals(View.VISIBLE, app.view("unlock_container").visibility)
        app.click("btnUnlock").wait(1500)

        assertTrue(app.dialog()!!.isShowing)
        val lockup = StubServer.state().getJSONObject("lockups").getJSONObject(u.wwbWalletAddress)
        assertFalse(lockup.getBoolean("active"))
        assertEquals("52.5", lockup.getString("paid"))
        app.click("btnAgree")
        (app.view("refreshLayout") as SmartRefreshLayout).autoRefresh()
        app.wait(3000)
        assertEquals("102.5", balance(0))
    }
}
