/*
 * Types a PIN on pinWithdraw's PinView with synthetic touches, and checks that a wrong PIN starts
 * no WOWOO activity. open stores a user with PIN 123456 before building the activity from the
 * given intent. started drains the activity's queue of started intents until a WOWOO component
 * turns up, or the queue runs out.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.telritro.passcodeview.PinView
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The PIN step before a send or lockup: a wrong PIN opens nothing (the send and lockup jobs take the right one). */
@RunWith(RobolectricTestRunner::class)
class PinWithdrawTest {

    private fun type(pin: PinView, digits: String) {
        for (c in digits) {
            // Keys sit on a three-column grid: digits 1 to 9 take indexes 0 to 8, and 0 takes
            // index 10, the bottom middle. For example, '5' gives k = 4, which is column 1, row 1.
            val k = if (c == '0') 10 else c - '1'
            // The centre of column k % 3, in thirds of the width.
            val x = (k % 3 + 0.5f) * pin.width / 3
            // Rows are one sixth of the height, starting 2.5 sixths down. For '0', k = 10 gives
            // row 3, so y is 5.5/6 of the height.
            val y = (k / 3 + 2.5f) * pin.height / 6
            val t = SystemClock.uptimeMillis()
            // A down and an up at the same time and point make a tap.
            pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            pin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        }
        // Runs the work the taps posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(intent: Intent): pinWithdraw {
        DataBaseHandler(RuntimeEnvironment.getApplication()).insertUserData(UserData().apply { uid = "u1"; PIN = "123456" })
        return Robolectric.buildActivity(pinWithdraw::class.java, intent).setup().get()
    }

    private fun started(act: pinWithdraw): Intent? {
        var next = shadowOf(act).nextStartedActivity
        // Other started intents are skipped, and null comes back once the queue is empty.
        while (next != null && next.component?.className != WOWOO::class.java.name) next = shadowOf(act).nextStartedActivity
        return next
    }

    @Test
    fun wrongPinOpensNothing() {
        // The extra names the screen that a right PIN would lead to.
        val act = open(Intent().putExtra("changeFragment", "wallet_copiedETH"))
        type(act.findViewById(R.id.pattern_view), "654321")
        assertNull(started(act))
    }
}
