package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.telritro.passcodeview.PinView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowToast

/** The PIN step before a send or lockup: the right PIN opens WOWOO on the step its caller names. */
@RunWith(RobolectricTestRunner::class)
class PinWithdrawTest {

    private fun type(pin: PinView, digits: String) {
        for (c in digits) {
            val k = if (c == '0') 10 else c - '1'
            val x = (k % 3 + 0.5f) * pin.width / 3
            val y = (k / 3 + 2.5f) * pin.height / 6
            val t = SystemClock.uptimeMillis()
            pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(intent: Intent): pinWithdraw {
        DataBaseHandler(RuntimeEnvironment.getApplication()).insertUserData(UserData().apply { uid = "u1"; PIN = "123456" })
        return Robolectric.buildActivity(pinWithdraw::class.java, intent).setup().get()
    }

    private fun started(act: pinWithdraw): Intent? {
        var next = shadowOf(act).nextStartedActivity
        while (next != null && next.component?.className != WOWOO::class.java.name) next = shadowOf(act).nextStartedActivity
        return next
    }

    @Test
    fun rightPinOpensTheSendStepTheCallerNames() {
        val act = open(Intent().putExtra("changeFragment", "wallet_copiedLES"))
        type(act.findViewById(R.id.pattern_view), "123456")
        assertEquals("walletThenLes", started(act)!!.getStringExtra("changeFragment"))
    }

    @Test
    fun rightPinPassesOtherStepsAndTheirItemsOn() {
        val items = arrayOf("0xaddr", "pass", "10", "3")
        val act = open(Intent().putExtra("changeFragment", "perform_lockup").putExtra("lockupItems", items))
        type(act.findViewById(R.id.pattern_view), "123456")
        val next = started(act)!!
        assertEquals("perform_lockup", next.getStringExtra("changeFragment"))
        assertArrayEquals(items, next.getStringArrayExtra("lockupItems"))
    }

    @Test
    fun wrongPinOpensNothing() {
        val act = open(Intent().putExtra("changeFragment", "wallet_copiedETH"))
        type(act.findViewById(R.id.pattern_view), "654321")
        assertNull(started(act))
    }
}
