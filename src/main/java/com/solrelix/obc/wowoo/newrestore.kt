/*
 * Lets the user choose a new wallet or a restore, either on this screen or straight from
 * firsttimeuser through the shared next function. next resets ret to "New" before starting
 * BackupNew, and starts restore_passphrase without touching ret. Both screens receive the Name and
 * Email extras.
 */
package com.solrelix.obc.wowoo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

/**
 * Choice between a new wallet (BackupNew) and restoring one from its passphrase
 * (restore_passphrase); the Name and Email extras go on to either.
 */
class newrestore : AppCompatActivity() {

    companion object {
        /**
         * "New" while a new wallet is being made; after a restore check, the accepted passphrase.
         */
        var ret = "New"

        fun next(from: Activity, restore: Boolean, name: String, email: String) {
            // On restore, ret keeps whatever value it already holds.
            if (!restore) ret = "New"
            val intent = Intent(from, if (restore) restore_passphrase::class.java else BackupNew::class.java)
            intent.putExtra("Name", name)
            intent.putExtra("Email", email)
            from.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newrestore)
        // Missing extras become "" and are passed on as empty strings.
        val name = intent.getStringExtra("Name") ?: ""
        val email = intent.getStringExtra("Email") ?: ""
        findViewById<Button>(R.id.btnNew).setOnClickListener { next(this, false, name, email) }
        findViewById<Button>(R.id.btnRestore).setOnClickListener { next(this, true, name, email) }
    }
}
