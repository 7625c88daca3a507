package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        val app = AppDriver().launch()
        val splash = app.activity as splash_screen
        assertEquals("firsttimeuser", app.wait(4000).screen())
        // the splash closes behind it, its progress stopped once full
        assertTrue(splash.isFinishing)
        assertFalse(splash.handler!!.hasMessages(0))
    }

    @Test
    fun storedUserGetsThePinScreen() {
        DataBaseHandler(RuntimeEnvironment.getApplication()).insertUserData(UserData().apply { uid = "u1"; name = "Ann"; PIN = "123456" })
        assertEquals("pinActivity", AppDriver().launch().wait(4000).screen())
    }
}
