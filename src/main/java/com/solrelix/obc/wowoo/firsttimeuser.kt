/*
 * Collects the name and email on the first screen and passes them, trimmed, to newrestore.next.
 * That function picks the new-wallet or restore screen according to the button pressed. Both
 * buttons share one check: if a field is blank, a snackbar is shown and nothing else happens.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

/**
 * First-run screen: takes the user's name and email, then goes on to create a new wallet or to
 * restore one.
 */
class firsttimeuser : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firsttimeuser)
        val name = findViewById<EditText>(R.id.edtName)
        val email = findViewById<EditText>(R.id.edtEmail)
        findViewById<Button>(R.id.btnNew).setOnClickListener { next(name, email, false) }
        findViewById<Button>(R.id.btnRestore).setOnClickListener { next(name, email, true) }
    }

    private fun next(name: EditText, email: EditText, restore: Boolean) {
        // isBlank treats whitespace-only input as empty, so a field of spaces is rejected.
        if (name.text.isBlank() || email.text.isBlank()) {
            val snack = Snackbar.make(findViewById<LinearLayout>(R.id.firsttimeuser), "Please enter your name and email.", Snackbar.LENGTH_LONG)
            snack.view.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
            snack.show()
        } else {
            // Trimming means surrounding spaces never reach the next screen.
            newrestore.next(this, restore, name.text.toString().trim(), email.text.toString().trim())
        }
    }

    /**
     * Nothing lies behind the first screen but the finished splash, so back leaves the app.
     */
    override fun onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the same task.
        finishAffinity()
    }
}
