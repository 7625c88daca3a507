/*
 * Checks the sell page's input rules on a fragment hosted in a plain AppCompatActivity under
 * AppTheme. Text is set directly, and the page's watchers write messages to errorSell and
 * errorReceive. The balance test calls the private swapFragment by reflection, with a balance and
 * a user list. The Bitcoin test builds a TaskToGetCryptoValue over the page's own views and runs
 * its onPostExecute by reflection, with item, max and min set beforehand.
 */
package com.solrelix.obc.wowoo

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/** The amount and price checks of the sell page. */
@RunWith(RobolectricTestRunner::class)
class SellPageTest {
    private val page = sell()

    private fun open(): View {
        // The theme is set before setup, so the host's views inflate under AppTheme.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java)
        host.get().setTheme(R.style.AppTheme)
        // Adds the page into the host's content, and the idle runs its posted work.
        host.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return page.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aZeroAmountIsRefused() {
        val view = open()
        view.findViewById<EditText>(R.id.txtValueSell).setText("0")
        view.findViewById<Button>(R.id.btnSell).performClick()
        assertEquals("Price cannot be 0", view.text(R.id.errorSell))
    }

    /** Balances compare as numbers: of 1000 WWB, 500 goes on to the confirmation; 1000 with the service charge is refused. */
    @Test
    fun anAmountAboveTheBalanceIsRefused() {
        val view = open()
        // Finds swapFragment by its signature: a BigDecimal balance and a list.
        val swap = sell::class.java.getDeclaredMethod("swapFragment", BigDecimal::class.java, List::class.java).apply { isAccessible = true }
        view.findViewById<EditText>(R.id.txtValueSell).setText("5")
        view.findViewById<EditText>(R.id.txtSellingPrice).setText("1")
        // A balance of 2 against an amount of 5 is refused in errorSell.
        swap.invoke(page, BigDecimal("2"), emptyList<UserData>())
        assertEquals("Balance is not enough to sell", view.text(R.id.errorSell))

        // Selects the 1000 WWB case; the idle applies the new selection.
        view.findViewById<Spinner>(R.id.spinnerCoinSell).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        val user = UserData().apply { wwbWalletBalance = "1000"; ethWalletBalance = "1" }
        for ((amount, title) in listOf("500" to "Are you sure you want to share your address?", "1000" to "Insufficient balance")) {
            view.findViewById<EditText>(R.id.txtValueSell).setText(amount)
            view.findViewById<EditText>(R.id.txtSellingPrice).setText("1")
            swap.invoke(page, BigDecimal("1000"), listOf(user))
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            val texts = ArrayList<String>()
            // Collects the trimmed text of every TextView in the dialog's tree, so the title is
            // found wherever it sits.
            fun walk(v: View) { if (v is TextView) texts.add(v.text.toString().trim()); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
            walk(dialog.window!!.decorView)
            assertTrue("$amount: $texts", title in texts)
            // Dismissed so that the next latest dialog is the one from the next amount.
            dialog.dismiss()
        }
    }

    @Test
    fun thePriceMustStayBetweenMinAndMax() {
        val view = open()
        // Max and min are set by hand, and each price setText is checked against them.
        view.findViewById<TextView>(R.id.outMax).text = "2"
        view.findViewById<TextView>(R.id.outMin).text = "1"
        val price = view.findViewById<EditText>(R.id.txtSellingPrice)
        price.setText("3")
        assertEquals("Price cannot be more than Max value", view.text(R.id.errorReceive))
        price.setText("0.5")
        assertEquals("Price cannot be less than Min value", view.text(R.id.errorReceive))
        price.setText("1.5")
        assertEquals("", view.text(R.id.errorReceive))
    }

    @Test
    fun aBitcoinRangeIsHeldToTheBitcoinFloor() {
        val view = open()
        val receive = view.findViewById<Spinner>(R.id.spinnerCoinReceive)
        receive.setSelection(2)
        fun convert(item: String, max: String, min: String) = sell.TaskToGetCryptoValue("Wowbit", "Bitcoin",
            view.findViewById(R.id.txtValueSell), view.findViewById(R.id.outMax), view.findViewById(R.id.outMin),
            view.findViewById(R.id.txtValueReceive), view.findViewById(R.id.btnSell), view.findViewById(R.id.errorSell), receive,
            view.findViewById(R.id.layoutSellingPrice), view.findViewById(R.id.txtSellingPrice), page.requireContext(),
            view.findViewById(R.id.minMaxValueLayout)).let { task ->
            task.item = item; task.max = max; task.min = min
            sell.TaskToGetCryptoValue::class.java.getDeclaredMethod("onPostExecute", String::class.java)
                .apply { isAccessible = true }.invoke(task, "")
        }

        // The floor of 0.000010 is above min 0.000002, so min and the receive value rise to
        // 0.000010, while max 0.00003 stays.
        convert("0.000004", "0.00003", "0.000002")
        assertEquals(listOf("0.000010", "0.00003", "0.000010"), listOf(view.text(R.id.txtValueReceive), view.text(R.id.outMax), view.text(R.id.outMin)))
        // Max 0.000008 is below the floor of 0.000010, so there is no range: an error is shown,
        // and max and min become 0.
        convert("0.000004", "0.000008", "0.000002")
        assertEquals(listOf("Price too small", "0", "0"), listOf(view.text(R.id.errorSell), view.text(R.id.outMax), view.text(R.id.outMin)))
    }
}
