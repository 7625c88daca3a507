/*
 * Launches the app with no stored user and then with one stored through insertUserData, and checks
 * after 4 s which screen the launcher chose.
 */
package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The launcher's gate: a new user goes on to the first-run screen, a stored user to the PIN. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun server() = StubServer.start()

    @Test
    fun newUserGetsTheFirstRunScreen() {
        assertEquals("firsttimeuser", AppDriver().launch().wait(4000).screen())
    }

    @Test
    fun storedUserGetsThePinScreen() {
        // Only uid, name and PIN are set, and that is enough for the launcher to send the user to
        // the PIN screen.
        DataBaseHandler(RuntimeEnvironment.getApplication()).insertUserData(UserData().apply { uid = "u1"; name = "Ann"; PIN = "123456" })
        assertEquals("pinActivity", AppDriver().launch().wait(4000).screen())
    }
}
