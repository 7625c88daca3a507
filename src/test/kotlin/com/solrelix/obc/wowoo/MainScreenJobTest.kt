/*
 * Runs the whole app through AppDriver against StubServer, which each test resets and seeds with a
 * wallet before starting. Server-side switches such as the version, the downtime window and
 * credits are set by admin calls before a launch or a tab click, so the app reads them on its next
 * fetch. Loss of network is simulated through the shadow connectivity manager. Checks read the
 * dialog titles, the fragment in R.id.content, the selected bottom tab and the intents that get
 * started.
 */
package com.solrelix.obc.wowoo

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Message
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant

/** The bottom navigation, the update, maintenance and no-network dialogs and exit, run from the start. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobTest {
    private val app = AppDriver()
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var user: UserData

    @Before
    fun server() {
        StubServer.start()
        StubServer.admin("/admin/reset")
        user = app.seedWallet()
    }

    /**
     * Reads the title of the dialog AppDriver reports as current, and throws if none is showing.
     */
    private fun title() = (app.dialog()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)).text.toString()

    @Test
    fun eachBottomTabShowsItsScreen() {
        app.login()
        // home comes last, so the loop also proves that the app returns to home from another tab.
        for ((tab, screen) in listOf("wallet" to wallet::class, "transaction" to transaction::class, "trades" to trades::class,
                "account" to account::class, "home" to home::class)) {
            // The 1.5 s wait lets the fragment replacement finish before the content is checked.
            app.click("navigation_$tab").wait(1500)
            val main = app.activity as FragmentActivity
            assertEquals(screen.java, main.supportFragmentManager.findFragmentById(R.id.content)!!.javaClass)
            // getResourceEntryName turns the selected item id back into its navigation_ name, so
            // it compares with the tab that was clicked.
            assertEquals("navigation_$tab", ctx.resources.getResourceEntryName(main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId))
        }
    }

    @Test
    fun backAsksBeforeItExits() {
        // home opens with its WWB/ETH notice while the stored WWB-NEO balance is not "0" (it is "" until the
        // background fetch lands, so only a held balance makes the notice sure); back there closes the notice
        StubServer.admin("/admin/credit?address=${user.wwb2WalletAddress}&asset=WWB2&amount=5")
        // After agreeing to the notice, the back press reaches the exit confirmation.
        app.login().click("btnAgree").back()
        assertEquals("Closing Wowoo Portal", title())
        val dialog = app.dialog() as AlertDialog
        // Yes ends the process (exitProcess), so its listener is checked rather than run.
        val alert = AlertDialog::class.java.getDeclaredField("mAlert").apply { isAccessible = true }.get(dialog)
        val yes = alert.javaClass.getDeclaredField("mButtonPositiveMessage").apply { isAccessible = true }.get(alert) as Message
        assertEquals(OnBackPressedDialogListener::class.java, yes.obj.javaClass)
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)

        // button2 is the negative button, which must close the dialog and leave the activity
        // running.
        app.click("button2")
        assertFalse(dialog.isShowing)
        assertFalse(app.activity.isFinishing)
    }

    @Test
    fun anOutdatedVersionAsksForTheUpdate() {
        // A served version of 2.0 counts as newer than the installed one, so the launch shows the
        // update prompt.
        StubServer.admin("/admin/set?key=version&value=2.0")
        app.launch().wait(1000)
        assertEquals("Outdated version!", title())
        app.dialog()!!.findViewById<Button>(android.R.id.button1).performClick()
        // Idling runs the click's work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The intent's data must equal the ps string resource.
        assertEquals(ctx.getString(R.string.ps), store.dataString)
    }

    @Test
    fun downtimeShowsTheMaintenanceNoticeAndOkCloses() {
        app.login()
        val now = Instant.now().epochSecond
        // The window opened a minute ago and closes in an hour, so now falls inside it.
        StubServer.admin("/admin/set?key=downtimeStart&value=${now - 60}")
        StubServer.admin("/admin/set?key=downtimeEnd&value=${now + 3600}")
        app.click("navigation_wallet").wait(1500)
        // one notice, from the wallet screen's own check
        assertEquals(1, (app.activity as FragmentActivity).supportFragmentManager.fragments.count { it is MaintenanceDialogFragment })
        // timeConverter formats the same two epoch seconds, and its callback compares the results
        // with the dialog's from and to fields.
        CommonLibrary().timeConverter(now - 60, now + 3600) { from, to ->
            assertEquals(from, (app.view("from_date") as TextView).text)
            assertEquals(to, (app.view("to_date") as TextView).text)
        }
        app.click("btnOkay1")
        // OK on the maintenance notice finishes the activity.
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun withoutNetworkTheAppAsksToRetry() {
        // With null active network info there is no connection.
        shadowOf(ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // Four seconds let the splash hand over to the PIN screen, where the no-network dialog
        // appears.
        app.launch().wait(4000)
        assertEquals("pinActivity", app.screen())
        assertEquals("No internet connection!", title())
        // Retry goes back to splash_screen.
        app.click("button1")
        assertEquals("splash_screen", app.screen())
    }
}
