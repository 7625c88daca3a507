package com.solrelix.obc.wowoo

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmokeTest {
    @Test
    fun encodesRoundTrip() {
        val e = encryptions()
        assertEquals("abc", e.dencr(e.encr("abc")))
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("http://127.0.0.1:3000", ctx.getString(R.string.D3))
    }
}
