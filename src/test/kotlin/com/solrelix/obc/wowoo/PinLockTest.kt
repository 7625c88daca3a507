/*
 * Checks that pinActivity honours a lock row stored in du1 when it starts. The test stores a user
 * with PIN 123456 and a lock row timed a chosen number of minutes back, then builds the activity.
 * shownMessage sleeps and idles the main looper so the dialog that the timer thread posts is
 * showing before its message is read.
 */
package com.solrelix.obc.wowoo

import android.os.Looper
import android.widget.TextView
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

/** pinActivity's lock kept in table du1: a new start within counter × 3 minutes is still locked. */
@RunWith(RobolectricTestRunner::class)
class PinLockTest {
    private val dbh = DataBaseHandler(RuntimeEnvironment.getApplication())
    /**
     * Must match the pattern the lock time is stored and parsed with.
     */
    private val format = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    private fun openPin(): pinActivity {
        val user = UserData()
        user.PIN = "123456"
        dbh.insertUserData(user)
        return Robolectric.buildActivity(pinActivity::class.java).setup().get()
    }

    /** The lock dialog is posted from a timer thread. */
    private fun shownMessage(): String {
        // Gives the timer thread time to post the dialog before the looper runs it.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    private fun storeLock(counter: String, minutesAgo: Int) {
        // The 60000L literal makes the millisecond offset a Long.
        val lock = UserPIN("1", counter, format.format(Date(System.currentTimeMillis() - minutesAgo * 60000L)), "")
        dbh.insertDataUserPIN(lock)
    }

    @Test
    fun aLockLastsItsCounterTimesThreeMinutes() {
        // Counter 2 means a six-minute lock; five minutes have passed, so one minute is left, as
        // the message says.
        storeLock("2", 5)
        openPin()
        assertTrue(shownMessage().contains("still locked for 1 minutes"))
        // The row is still marked as locked after the check.
        assertEquals("1", dbh.readUserDataPIN().single().pinLock)
    }
}
