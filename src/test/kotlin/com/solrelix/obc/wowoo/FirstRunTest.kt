package com.solrelix.obc.wowoo

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirstRunTest {

    @Test
    fun firstRunCreatesANewWalletWithTheTypedNameAndEmail() {
        val first = Robolectric.buildActivity(firsttimeuser::class.java).setup().get()
        first.findViewById<EditText>(R.id.edtName).setText("Alice")
        first.findViewById<EditText>(R.id.edtEmail).setText("alice@mail.example")
        newrestore.ret = "words of an earlier restore"

        first.findViewById<Button>(R.id.btnNew).performClick()

        val next = shadowOf(first).nextStartedActivity
        assertEquals(BackupNew::class.java.name, next.component!!.className)
        assertEquals("Alice", next.getStringExtra("Name"))
        assertEquals("alice@mail.example", next.getStringExtra("Email"))
        assertEquals("New", newrestore.ret)
    }

    @Test
    fun newOrRestorePassesTheNameAndEmailOnToTheRestore() {
        val intent = Intent(RuntimeEnvironment.getApplication(), newrestore::class.java)
            .putExtra("Name", "Alice").putExtra("Email", "alice@mail.example")
        val choose = Robolectric.buildActivity(newrestore::class.java, intent).setup().get()

        choose.findViewById<Button>(R.id.btnRestore).performClick()

        val next = shadowOf(choose).nextStartedActivity
        assertEquals(restore_passphrase::class.java.name, next.component!!.className)
        assertEquals("Alice", next.getStringExtra("Name"))
        assertEquals("alice@mail.example", next.getStringExtra("Email"))
    }
}
