/*
 * Robolectric tests that reach private checks of editprofile and reportBuy1 through reflection, so
 * renaming or re-typing those methods breaks the tests only when they run.
 */
package com.solrelix.obc.wowoo

import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The checks of the profile editor and of the problem report. */
@RunWith(RobolectricTestRunner::class)
class AccountFormsTest {

    /**
     * Looks up a private method that takes one String, makes it callable and casts its result to
     * Boolean. It runs on a new editprofile that is never attached, so the checks must not need a
     * view or a context.
     */
    private fun check(name: String, value: String) = editprofile::class.java.getDeclaredMethod(name, String::class.java)
        .apply { isAccessible = true }.invoke(editprofile(), value) as Boolean

    @Test
    fun aUsernameIsLettersAndDigitsOnlyAndTheEmailMustBeAnAddress() {
        assertTrue(check("isNameValid", "Alice2024"))
        // A space or an underscore is enough to refuse a name, and an address without @ is
        // refused.
        assertFalse(check("isNameValid", "Alice Smith"))
        assertFalse(check("isNameValid", "alice_s"))
        assertTrue(check("isEmailValid", "alice@mail.example"))
        assertFalse(check("isEmailValid", "alice.mail.example"))
    }

    @Test
    fun aReportWithoutDescriptionIsRefused() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val report = reportBuy1()
        activity.supportFragmentManager.beginTransaction().add(report, "report")
            .setMaxLifecycle(report, Lifecycle.State.CREATED).commitNow()
        val view = LayoutInflater.from(activity).inflate(R.layout.report_buy1, null)
        // Sets Fragment's mView field directly, so the view getter inside swapFragment1 returns
        // this hand-made layout.
        Fragment::class.java.getDeclaredField("mView").apply { isAccessible = true }.set(report, view)
        view.findViewById<Spinner>(R.id.spinner2).apply {
            adapter = ArrayAdapter.createFromResource(activity, R.array.reportlist, android.R.layout.simple_spinner_item)
            // A type other than the first is selected, leaving the description as the only field
            // under test.
            setSelection(1)
        }
        view.findViewById<EditText>(R.id.edtEmail).setText("alice@mail.example")
        // Whitespace alone must count as no description.
        view.findViewById<EditText>(R.id.edtDescription).setText("   ")

        reportBuy1::class.java.getDeclaredMethod("swapFragment1", View::class.java).apply { isAccessible = true }.invoke(report, view)

        assertEquals("Description is required!", view.findViewById<TextView>(R.id.errorDesc).text.toString())
        // The email is valid, so it must carry no error.
        assertEquals(null, view.findViewById<EditText>(R.id.edtEmail).error)
    }
}
