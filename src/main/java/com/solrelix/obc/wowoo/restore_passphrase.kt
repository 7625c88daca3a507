/*
 * Restores a wallet from a typed passphrase, carrying the Name and Email extras to the next
 * screen. The Next button calls BTCfunction.validPassphrase and handles the result in its
 * callback. On "true" it stores the passphrase in newrestore.ret, runs generateBIP, and keeps the
 * enDat(dencr(key)) result in the companion field advertisement before it starts pinviewFirst. On
 * any other result it sets newrestore.ret to "New" and shows an error Snackbar. The back arrow and
 * the system back key both start newrestore again with the same extras.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import io.socket.client.Socket

class restore_passphrase: AppCompatActivity() {
    private lateinit var socket: Socket
    private var strNameFirst=""
    private var strEmailFirst=""
    var commonLib= CommonLibrary()
    /**
     * Shared through the companion object; written only inside the generateBIP callback.
     */
    companion object{
        var advertisement=""
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        this.supportActionBar?.hide()
        // The !! throws if the starting intent lacks "Name" or "Email"; this and the database read
        // run before super.onCreate.
        strNameFirst = intent.getStringExtra("Name")!!
        strEmailFirst = intent.getStringExtra("Email")!!
        // The application object must be a SocketIO, or this cast throws.
        val io = application as SocketIO
        val handler = DataBaseHandler(this)
        val userDB = handler.readUserData()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_passphrase)

        val btnOnBackPress = findViewById<ImageView>(R.id.action_add)
        val btnViewRecover = findViewById<Button>(R.id.nextRestore)
        val textError = findViewById<TextView>(R.id.restoreError)
        val codePass = findViewById<EditText>(R.id.editPass)
        val tapBackgroundHideSoftkeyboard = findViewById<LinearLayout>(com.solrelix.obc.WOWOO.R.id.restore_pass)

        // The socket is fetched before the CommonLibrary calls, because sellerNoti is passed it.
        socket = io.getmSocket()
        commonLib.defaultCheckingSystem(io, userDB, this, this)
        commonLib.sellerNoti(handler, userDB, socket)

        // The keyboard shows a Done action, and setRawInputType sets the text class without
        // replacing the field's key listener.
        codePass.setImeOptions(EditorInfo.IME_ACTION_DONE)
        codePass.setRawInputType(InputType.TYPE_CLASS_TEXT)

        textError.visibility = View.GONE

        btnOnBackPress.setOnClickListener{
            val intent = Intent (this, newrestore::class.java)
            intent.putExtra("Name", strNameFirst)
            intent.putExtra("Email", strEmailFirst)
            startActivity(intent)
        }

        btnViewRecover.setOnClickListener{
            val pinview = Intent (this, pinviewFirst::class.java)
            pinview.putExtra("Name", strNameFirst)
            pinview.putExtra("Email", strEmailFirst)
            // "Neo" is passed as the string "false", not a Boolean.
            pinview.putExtra("Neo", "false")
            val txtcodePass = codePass.text.toString()

            val btcFunction= BTCfunction()
            val enc = encryptions()

            // Only the exact string "true" counts as valid; any other result takes the
            // wrong-passphrase branch.
            btcFunction.validPassphrase(txtcodePass, this) { rest ->
                if (rest == "true"){
                    newrestore.ret=txtcodePass
                    // startActivity(pinview) is called after generateBIP returns, not from inside
                    // its callback.
                    btcFunction.generateBIP(txtcodePass, this) { key ->
                        advertisement = enc.enDat(enc.dencr(key))
                    }
                    showSnackBar("Passed!.")
                    startActivity(pinview)
                }
                else
                {
                    newrestore.ret="New"

                    showSnackBar("Sorry! Wrong passphrase. Please try again.")
                }
            }
        }

        // Returning true consumes every touch on the background; only ACTION_DOWN hides the
        // keyboard.
        tapBackgroundHideSoftkeyboard.setOnTouchListener(View.OnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN){ hideKeyboard(this@restore_passphrase) }
            true
        })
    }

    private fun hideKeyboard(activity: Activity?) {
        // With no focused view, a new View is used, and its window token is null.
        val view = activity?.getCurrentFocus() ?: View(activity)
        val imm = activity?.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSnackBar(message: String){
        val snackBar = Snackbar.make(findViewById(R.id.restore_pass), message, Snackbar.LENGTH_LONG)
        val snackBarView = snackBar.view
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        snackBar.show()
    }

    /**
     * super.onBackPressed is not called, so this activity stays on the task stack under
     * newrestore.
     */
    override fun onBackPressed() {
        val intent = Intent (this, newrestore::class.java)
        intent.putExtra("Name", strNameFirst)
        intent.putExtra("Email", strEmailFirst)
        startActivity(intent)
    }
}
