package com.solrelix.obc.wowoo

import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import com.telritro.passcodeview.PinView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** pinActivity's lock: three wrong PINs lock the app for counter × 3 minutes, kept in table du1. */
@RunWith(RobolectricTestRunner::class)
class PinLockTest {
    private val dbh = DataBaseHandler(RuntimeEnvironment.getApplication())
    private val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    private fun openPin(): pinActivity {
        val user = UserData()
        user.PIN = "123456"
        dbh.insertUserData(user)
        return Robolectric.buildActivity(pinActivity::class.java).setup().get()
    }

    /** Taps the digits on the pad (rows 1 2 3 / 4 5 6 / 7 8 9 / - 0 < below the title and dots). */
    private fun type(pad: PinView, digits: String) = digits.forEach {
        val k = if (it == '0') 10 else it - '1'
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
            (k % 3 + 0.5f) * pad.width / 3, (k / 3 + 2.5f) * pad.height / 6, 0))
    }

    /** The lock dialog is posted from a timer thread. */
    private fun shownMessage(): String {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    private fun storeLock(counter: String, minutesAgo: Int) {
        val lock = UserPIN("1", counter, format.format(Date(System.currentTimeMillis() - minutesAgo * 60000L)), "")
        dbh.insertDataUserPIN(lock)
    }

    @Test
    fun theThirdWrongPinLocksForThreeMinutes() {
        val pad = openPin().findViewById<PinView>(R.id.pattern_view)
        type(pad, "111111")
        type(pad, "222222")
        assertTrue(dbh.readUserDataPIN().isEmpty())

        type(pad, "333333")

        val lock = dbh.readUserDataPIN().single()
        assertEquals("1", lock.pinLock)
        assertEquals("1", lock.pinLockCounter)
        assertTrue(shownMessage().contains("locked for 3 minutes"))
    }

    @Test
    fun aLockLastsItsCounterTimesThreeMinutes() {
        storeLock("2", 5)
        openPin()
        assertTrue(shownMessage().contains("still locked for 1 minutes"))
        assertEquals("1", dbh.readUserDataPIN().single().pinLock)

        dbh.deleteDataUserPIN()
        storeLock("2", 6)
        openPin()
        val reset = dbh.readUserDataPIN().single()
        assertEquals("0", reset.pinLock)
        assertEquals("1", reset.pinLockCounter)
        assertEquals("", reset.pinLockTime)
    }
}
