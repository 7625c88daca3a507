/*
 * Drives home's countdown on a home layout inflated without an activity, and lock_wwbeth's
 * interest calculation inside a bare fragment host, then checks the text each one leaves behind.
 * countdown sets the end time to the current epoch second plus an offset, so each test picks a
 * case: a day or more left, less than a day left, or already past. The sub-day case idles the main
 * looper before it reads the ticking timer. The popup test holds the fragment at CREATED, calls
 * the private interestCalculation by reflection and reads the latest dialog.
 */
package com.solrelix.obc.wowoo

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** home's lockup panel (the countdown forms that the lockup jobs do not reach) and lock_wwbeth's interest popup. */
@RunWith(RobolectricTestRunner::class)
class LockupTest {

    /**
     * Inflated once per test instance, under AppTheme and with no parent, so views are found and
     * checked directly.
     */
    private val layout: View = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        .inflate(R.layout.home, null)

    private fun text(id: Int) = layout.findViewById<TextView>(id).text.toString()

    /**
     * Only the end time varies between tests: an epoch-seconds string placed just after the layout
     * argument.
     */
    private fun countdown(secondsLeft: Long) =
        home().countdown(layout, (System.currentTimeMillis() / 1000 + secondsLeft).toString(), "0.05", "100", "0xabc", "")

    @Test
    fun aDayOrMoreLeftShowsTheDays() {
        // 90000 seconds is one day and one hour, which the panel shows as whole days.
        countdown(86400 + 3600)
        assertEquals("1 Day", text(R.id.timerText))
    }

    @Test
    fun underADayLeftTicksAsHoursMinutesSeconds() {
        // 3725 s is 1 h 2 min 5 s, and the timer may tick once during the idle, so either 04 or 05
        // is accepted.
        countdown(3725)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(text(R.id.timerText), text(R.id.timerText).matches(Regex("1:02:0[45]")))
    }

    @Test
    fun anEndedLockupHidesThePanel() {
        // Two days in the past.
        countdown(-86400 * 2)
        assertEquals(View.GONE, layout.findViewById<View>(R.id.lockup_rootView).visibility)
    }

    private fun interestPopup(amount: String, rate: Double, months: String): String {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = lock_wwbeth()
        activity.supportFragmentManager.beginTransaction().add(fragment, "lock")
            .setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow()
        lock_wwbeth::class.java.getDeclaredMethod("interestCalculation", Double::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(fragment, rate, amount, months)
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.totalInterest).text.toString()
    }

    @Test
    fun theInterestPopupAddsTheRateOfThePeriodRoundedToSixDecimals() {
        // The expected text is amount plus amount × rate / 100, with no months factor. For
        // example, 10 + 0.75 = 10.750, and 0.0000015 + 0.000000015 = 0.000001515, which rounds to
        // 0.000002 at six decimals.
        assertEquals("10.750 WWB", interestPopup("10", 7.5, "9"))
        assertEquals("0.000002 WWB", interestPopup("0.0000015", 1.0, "3"))
    }
}
