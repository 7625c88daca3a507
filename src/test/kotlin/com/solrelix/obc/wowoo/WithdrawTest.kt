/*
 * Opens WOWOO directly on the wallet fragment with a stored user and three fee rows each for ETH
 * and BTC, presses send, and checks the send screen's local rules with no server. Time moves only
 * when the main looper is idled: idle advances its clock by the given milliseconds and runs
 * whatever falls due. coin selects a spinner position and idles, so the coin's rules are in place
 * before the next step.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The send screen's own checks (no network): amount decimals and minimum per coin, fee list, address rules. */
@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    private lateinit var act: WOWOO
    private val me = "0x1111111111111111111111111111111111111111"

    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun <T : View> v(id: Int): T = act.findViewById(id)
    private fun coin(position: Int) { v<Spinner>(R.id.spinnerCoin).setSelection(position); idle() }
    private fun text(id: Int) = v<TextView>(id).text.toString()

    @Before
    fun openSendScreen() {
        val dbh = DataBaseHandler(RuntimeEnvironment.getApplication())
        // ETH and LES share the address me, so a send to me on either kind of 0x coin counts as a
        // send to one's own wallet.
        dbh.insertUserData(UserData().apply { uid = "u1"; PIN = "123456"; ethWalletAddress = me; lesWalletAddress = me; btcWalletAddress = "1BtcAddressOfTheUser000000000000" })
        // Rows are inserted as USEHI, USEMED, USELOW for each coin, and the fee list test expects
        // them in that same order.
        for (c in listOf("ETH", "BTC")) for ((note, amou) in listOf("USEHI" to "0.00000003", "USEMED" to "0.00000002", "USELOW" to "0.00000001"))
            dbh.insertTXFee(TXFee().apply { this.note = note; this.amou = amou; min = "3"; coin = c })
        // The changeFragment extra opens the wallet fragment without going through navigation.
        act = Robolectric.buildActivity(WOWOO::class.java, Intent().putExtra("changeFragment", "wallet")).setup().get()
        // Gives the wallet fragment 1.5 s of looper time to load before send is pressed.
        idle(1500)
        v<View>(R.id.send).performClick()
        idle()
    }

    @Test
    fun amountTakesTheCoinsDecimals() {
        val amount = v<EditText>(R.id.txt_coin_amount)
        // Decimals allowed per position: 0 takes 6, 1 takes 5 and 2 takes 18.
        for ((position, decimals) in listOf(0 to 6, 1 to 5, 2 to 18)) {
            coin(position)
            amount.setText("1." + "1".repeat(decimals))
            assertEquals("1." + "1".repeat(decimals), amount.text.toString())
            amount.setText("1." + "1".repeat(decimals + 1))
            // One digit too many clears the whole text instead of dropping the extra digit.
            assertEquals("", amount.text.toString())
        }
    }

    @Test
    fun amountBelowTheCoinsMinimumIsFlagged() {
        coin(1)
        // 0.00000 is below BTC's minimum of 0.00001, which is one unit in its fifth and last
        // decimal.
        v<EditText>(R.id.txt_coin_amount).setText("0.00000")
        // Both wall-clock sleeps and looper idles are used, so the delayed amount check gets its
        // time whether it waits on real time or on the main looper.
        Thread.sleep(2500)
        idle()
        Thread.sleep(200)
        idle()
        assertEquals("Price too small to send. \nMinimum value is 0.00001", text(R.id.errorAmount))
    }

    @Test
    fun feeListComesFromTheCoinsFeeRows() {
        val fee = v<Spinner>(R.id.spinnerTransFee)
        // Builds each adapter row's view and reads its txt_trans_fee; position 0 is the
        // placeholder.
        fun labels() = (0 until fee.adapter.count).map { fee.adapter.getView(it, null, fee).findViewById<TextView>(R.id.txt_trans_fee).text.toString().trim() }
        coin(4) // WWX pays its gas in ETH
        // The USEHI fee of 0.00000003 shows as 0.000000030 because ETH fees get nine decimals,
        // while the BTC fees below get eight.
        assertEquals(listOf("--Choose fee--", "0.000000030 eth/gas", "0.000000020 eth/gas", "0.000000010 eth/gas"), labels())
        coin(1)
        assertEquals(listOf("--Choose fee--", "0.00000003 btc/B", "0.00000002 btc/B", "0.00000001 btc/B"), labels())
    }

    @Test
    fun submitChecksAddressAmountAndFeeFirst() {
        coin(3)
        fun submit(address: String, amount: String, fee: Int) {
            // Errors are cleared first, so each assert sees only the message from this submit.
            for (id in listOf(R.id.errorAddress, R.id.errorAmount, R.id.errorFee)) v<TextView>(id).text = ""
            v<EditText>(R.id.txt_coin_address).setText(address)
            v<EditText>(R.id.txt_coin_amount).setText(amount)
            v<Spinner>(R.id.spinnerTransFee).setSelection(fee)
            v<View>(R.id.btnSubmit).performClick()
            idle()
        }
        // The amount and fee are valid, so only the address can fail.
        submit("", "1", 1)
        assertEquals("Required!", text(R.id.errorAddress))
        submit("0x12", "1", 1)
        assertEquals("Address not valid!", text(R.id.errorAddress))
        // Fee position 0 is the "--Choose fee--" placeholder.
        submit("0x2222222222222222222222222222222222222222", "1", 0)
        assertEquals("Required!", text(R.id.errorFee))
        // me is the user's own LES address, stored in openSendScreen.
        submit(me, "1", 1)
        assertEquals("Address cannot be your own wallet!", text(R.id.errorAddress))
    }
}
