package com.solrelix.obc.wowoo

import android.content.Intent
import android.view.MotionEvent
import com.telritro.passcodeview.PinView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** pinSell: only the stored PIN opens WOWOO, with the screen and values its caller named. */
@RunWith(RobolectricTestRunner::class)
class PinSellTest {
    private fun type(pad: PinView, digits: String) = digits.forEach {
        val k = if (it == '0') 10 else it - '1'
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
            (k % 3 + 0.5f) * pad.width / 3, (k / 3 + 2.5f) * pad.height / 6, 0))
    }

    @Test
    fun theRightPinOpensWowooWithTheCallersScreen() {
        DataBaseHandler(RuntimeEnvironment.getApplication()).insertUserData(UserData().apply { PIN = "123456" })
        val start = Intent(RuntimeEnvironment.getApplication(), pinSell::class.java)
            .putExtra("changeFragment", "lockup_end").putExtra("lockAmount", "100").putExtra("interest", "0.05")
        val activity = Robolectric.buildActivity(pinSell::class.java, start).setup().get()
        val pad = activity.findViewById<PinView>(R.id.pattern_view)

        type(pad, "654321")
        assertNull(shadowOf(activity).nextStartedActivity)
        type(pad, "123456")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WOWOO::class.java.name, next.component!!.className)
        assertEquals(listOf("lockup_end", "100", "0.05"),
            listOf("changeFragment", "lockAmount", "interest").map { next.getStringExtra(it) })
    }
}
