package com.solrelix.obc.wowoo

import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The seller's answer to a buyer's match, within its 30 s window. */
@RunWith(RobolectricTestRunner::class)
class SellConfirmationTest {
    @Test
    fun aDeclineWithinTheWindowHoldsTheOrderForOtherBuyers() {
        val start = Intent(RuntimeEnvironment.getApplication(), sell_confirmation::class.java)
            .putExtra("changeFragment", "sell_confirm").putExtra("sellList", "2.5 WWB,room1,0xbuyer,0.0001g5")
        val activity = Robolectric.buildActivity(sell_confirmation::class.java, start).setup().get()
        activity.findViewById<Button>(R.id.decline).performClick()
        assertEquals(HoldExchange::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
