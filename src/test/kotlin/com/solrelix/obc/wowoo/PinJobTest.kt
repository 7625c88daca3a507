/*
 * Runs PIN entry end to end through AppDriver, with a wallet seeded under PIN 123456 on a reset
 * StubServer. The lock test reads the du1 row through DataBaseHandler, then replaces it with a row
 * timed three minutes back so a fresh start accepts the right PIN. The change test enters the old
 * PIN and then the new one on pinActivityChange, and restarts to try both.
 */
package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Logging in with the PIN (three tries, then the lock kept in du1) and changing it from the account screen. */
@RunWith(RobolectricTestRunner::class)
class PinJobTest {
    @Before
    fun reset() {
        StubServer.start()
        StubServer.admin("/admin/reset")
        AppDriver().seedWallet("123456")
    }

    private fun said(app: AppDriver, text: String) = app.texts().any { it.contains(text) }

    @Test
    fun threeWrongPinsLockAndTheRightPinOpensTheWallet() {
        // After two wrong entries, one try is left.
        val app = AppDriver().launch().wait(4000).pin("111111").pin("222222")
        assertTrue(said(app, "1 PIN tries left"))
        app.pin("333333").wait(500)
        assertTrue(said(app, "locked for 3 minutes"))

        // The lock is kept: three minutes later a new start takes the right PIN.
        val dbh = DataBaseHandler(RuntimeEnvironment.getApplication())
        assertEquals("1", dbh.readUserDataPIN().single().pinLock)
        dbh.deleteDataUserPIN()
        // Uses the yyyyMMdd_HHmmss pattern the lock row is stored in; 180000 ms is three minutes,
        // the whole lock at counter 1.
        val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date(System.currentTimeMillis() - 180000))
        dbh.insertDataUserPIN(UserPIN("1", "1", time, ""))
        assertEquals("WOWOO", AppDriver().login("123456").screen())
    }

    @Test
    fun theChangedPinOpensTheAppAndTheOldDoesNot() {
        // rect1 on the account screen, confirmed with button1, opens the PIN change screen.
        val app = AppDriver().login("123456").click("navigation_account").wait(1500).click("rect1").click("button1")
        assertEquals("pinActivityChange", app.screen())
        app.pin("123456").pin("654321").wait(1000)
        assertEquals("WOWOO", app.screen())

        val again = AppDriver().launch().wait(4000).pin("123456")
        // The old PIN now counts as a wrong try, which leaves 2.
        assertTrue(said(again, "2 PIN tries left"))
        assertEquals("WOWOO", again.pin("654321").wait(4000).screen())
    }
}
