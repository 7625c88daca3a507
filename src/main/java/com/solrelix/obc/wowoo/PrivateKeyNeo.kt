/*
 * Lets the user supply a private key by typing, pasting from the clipboard or scanning a QR code
 * into a single text field, then passes it on to pinviewFirst. onCreate reads the Name and Email
 * extras and wires every button. It also attaches two text watchers to the field: one switches the
 * confirm button on and off, the other shows or hides a clear icon. Confirming hands the field
 * text to dec.RestorePVNeo, and its callback result is forwarded as the "Neo" extra unless it
 * equals "false". Scan results arrive in onActivityResult, and scannedResult survives recreation
 * through the instance-state bundle.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.google.zxing.integration.android.IntentIntegrator

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PrivateKeyNeo : AppCompatActivity() {
    /**
     * Assigned in onCreate and read by ShowHidePass, so reading it before onCreate sets it throws,
     * as any lateinit property does.
     */
    lateinit var txt_privatekey: TextView
    private var strNameFirst = ""
    private var strEmailFirst =""
    private var qrScanIntegrator: IntentIntegrator? = null
    private var btnScan : Button? = null
    private var txtPriveKey : TextView? = null
    private var myClipboard: ClipboardManager? = null
    var pvneo: String = ""
    private var pageId = "1"
    /**
     * Pattern for the timestamp that starts each line passed to commonLib.appendLog: four-digit
     * year, month, day, an underscore, then 24-hour time.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    private var valuetemp = "-0"
    /**
     * Holds the last QR content. onSaveInstanceState writes it to the bundle and
     * onRestoreInstanceState reads it back.
     */
    var scannedResult : String = ""
    val dec = BTCfunction()
    val dbh = DataBaseHandler(this)
    var commonLib: CommonLibrary = CommonLibrary()
    @SuppressLint("ObsoleteSdkInt", "SetTextI18n")
    override fun onCreate(savedInstanceState:Bundle?){
        // Both extras are required: if the launching intent lacks Name or Email, !! throws before
        // super.onCreate runs.
        strNameFirst = intent.getStringExtra("Name")!!
        strEmailFirst = intent.getStringExtra("Email")!!
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privatekeyneo)
        txt_privatekey = findViewById(com.solrelix.obc.WOWOO.R.id.txt_privatekey)
        val privatekeywwb = findViewById<LinearLayout>(com.solrelix.obc.WOWOO.R.id.privatekeywwb)
        val btnno = findViewById<LinearLayout>(R.id.btnno)
        val btnyes = findViewById<LinearLayout>(com.solrelix.obc.WOWOO.R.id.btnyes)
        val actionadd = findViewById<ImageButton>(R.id.action_add)
        val btnpaste = findViewById<ImageButton>(R.id.btn_paste)
        val showHideButton = findViewById<ImageButton>(R.id.showHideBtn)
        // txtPrivKey, txtPriveKey, editTextBlock and txt_privatekey all look up the same view id,
        // so they read and write the same text.
        val txtPrivKey = findViewById<View>(com.solrelix.obc.WOWOO.R.id.txt_privatekey) as EditText
        btnScan = findViewById(R.id.btnscan)
        val txtPriveKey = findViewById<View>(com.solrelix.obc.WOWOO.R.id.txt_privatekey) as TextView
        // The field starts empty here, but view state restored later in onRestoreInstanceState can
        // refill it.
        txtPriveKey.text=""
        btnScan!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                performAction()
            }
        })

        qrScanIntegrator = IntentIntegrator(this)
        qrScanIntegrator?.setOrientationLocked(false);

        val editTextBlock = findViewById<EditText>(com.solrelix.obc.WOWOO.R.id.txt_privatekey)
        txtPrivKey.setupClearButtonWithAction()
       myClipboard=getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        btnpaste.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                   // Reads the first item of the primary clip. Any exception while reading the
                   // clip or showing the snackbar goes to the catch block and is logged instead of
                   // propagating.
                   val ClipText = myClipboard?.primaryClip?.getItemAt(0)
                    txtPrivKey.setText(ClipText?.text.toString())

                    val snack = Snackbar.make(
                        findViewById<RelativeLayout>(
                            R.id.withdraw
                        ), "Private Key paste", Snackbar.LENGTH_SHORT
                    )

                    snack.view.setBackgroundColor(ContextCompat.getColor(this@PrivateKeyNeo, R.color.black_80_opacity))
                    snack.show()
                    commonLib.appendLog(sdf.format(Date()).toString() + " - Address paste successfully" )
                } catch (e: Exception) {
                    // The log line records the line number of a new Exception created inside the
                    // catch block, followed by the class name and the caught message.
                    commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().getStackTrace()[0].lineNumber + " : " + this@PrivateKeyNeo.javaClass.simpleName + " " + e.message)
                }
            }
        })

        showHideButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ShowHidePass(view)

            }
        })

        txtPrivKey.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {       }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The button is enabled once the text reaches 10 characters, but disabled only
                // when the trimmed text is empty. For example, typing 12 characters enables it,
                // and deleting back to 3 leaves it enabled. Only clearing the field, or leaving
                // only whitespace, disables it again.
                if (txtPrivKey.text.toString().length >= 10) {
                    btnyes.isEnabled = true
                    findViewById<LinearLayout>(R.id.btnyes)
                        .setBackgroundResource(R.drawable.border13)
                } else if (txtPrivKey.text.toString().length <= 10) {
                    if (txtPrivKey.text.toString().trim().isEmpty()) {
                        btnyes.isEnabled = false
                        findViewById<LinearLayout>(R.id.btnyes)
                            .setBackgroundResource(R.drawable.border12)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) { }
        })

        btnyes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only exactly empty text is rejected; whitespace-only text still goes on to
                // RestorePVNeo.
                if (txtPriveKey.text.toString() == "") {
                    showSnackBar("Private key cannot empty")
                } else {
                    // The callback treats its string as a failure only when it equals "false". Any
                    // other value is forwarded as Neo together with pageId, Name and Email.
                    dec.RestorePVNeo(txtPriveKey.text.toString(), this@PrivateKeyNeo) {
                        if (it != "false") {
                            val intent = Intent(this@PrivateKeyNeo, pinviewFirst::class.java)
                            intent.putExtra("passedId", pageId);
                            intent.putExtra("Name", strNameFirst)
                            intent.putExtra("Email", strEmailFirst)
                            intent.putExtra("Neo", it)
                            startActivity(intent)
                        }
                        else
                        {
                            showSnackBar("Invalid Private Key")
                        }
                    }
                }
            }
        })

        btnno.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PrivateKeyNeo, pinviewFirst::class.java)
                intent.putExtra("passedId", pageId);
                intent.putExtra("Name", strNameFirst)
                intent.putExtra("Email", strEmailFirst)
                // Skipping sends the same "false" value that the confirm path treats as an invalid
                // key, with the same pageId, Name and Email extras.
                intent.putExtra("Neo", "false")
                startActivity(intent)
            }
        })

        actionadd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closes this screen and returns to whatever started it.
                finish()
            }

        })

        privatekeywwb.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Touches that reach the container itself hide the keyboard on press and are
                // always reported as handled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this@PrivateKeyNeo.hideKeyboard();
                }
                return true;
            }
        });
    }

    private fun Activity.hideKeyboard() {
        // When nothing has focus, a new View is passed instead, so hideKeyboard always receives a
        // non-null View.
        hideKeyboard(currentFocus ?: View(this))
    }

    private fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


    fun ShowHidePass(view: View) {
        val showHideButton = findViewById<ImageButton>(R.id.showHideBtn)
        if (view.getId() == R.id.showHideBtn) {
            // Compares against the shared PasswordTransformationMethod instance. If the text is
            // masked, it becomes plain and the open-eye icon is shown. Any other state, including
            // no transformation at all, becomes masked with the closed-eye icon. So if the field
            // starts unmasked, the first tap masks it.
            if (txt_privatekey.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                txt_privatekey.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                showHideButton.setBackgroundResource(R.drawable.ic_eye_open1)
            } else {
                txt_privatekey.setTransformationMethod(PasswordTransformationMethod.getInstance())
                showHideButton.setBackgroundResource(R.drawable.ic_eye_closed1)
            }
        }
    }

    private fun performAction() {
        // Each tap builds a new integrator that scans only QR codes, locked to the portrait
        // scanner. The integrator created in onCreate is not used for this scan.
        val integrator = IntentIntegrator(this)
        integrator.setPrompt("test")

       integrator.setBeepEnabled(true)
        integrator.setDesiredBarcodeFormats("QR_CODE")
        integrator.setOrientationLocked(true)
        // Asks the scanner to keep an image of the barcode; onActivityResult reads only the
        // contents.
        integrator.setBarcodeImageEnabled(true)
        integrator.setCaptureActivity(CaptureActivityPortrait::class.java)
        integrator.initiateScan()
    }

    // Get the results:
    override fun  onActivityResult (requestCode:Int, resultCode:Int, data:Intent?) {
        val txtPriveKey = findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_privatekey)

        // parseActivityResult returns null when the request code is not the integrator's, so those
        // results fall through to super.
        val scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        if (scanningResult != null) {
            if (scanningResult.contents != null)
            {
                scannedResult = scanningResult.getContents()



                txtPriveKey.text=scannedResult
            }
            else
            {
                // The placeholder is 11 characters, so the length watcher treats it like typed
                // input and enables the confirm button.
                txtPriveKey.text ="scan failed"
            }

        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Store data in bundle:
    override fun onSaveInstanceState (savedInstanceState: Bundle) {
        // Only scannedResult is stored explicitly; the field's own text is kept by the framework's
        // saved view state.
        savedInstanceState?.putString("scannedResult", scannedResult)
        super.onSaveInstanceState(savedInstanceState)

    }

// Load data from bundle:
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
    // super runs first so the field's saved text is back in place before the emptiness check
    // below.
    super.onRestoreInstanceState(savedInstanceState)
        val txtPriveKey = findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_privatekey)
    if (savedInstanceState != null) {
        // The last scanned value is shown only when the restored EditText holds no text, so typed
        // input is kept.
        scannedResult = savedInstanceState.getString("scannedResult")!!
        if (txtPriveKey.text.isNullOrEmpty()) {
            txtPriveKey.text=scannedResult
        }
    }
}

    private fun EditText.setupClearButtonWithAction() {
        this!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the close drawable at the end position whenever there is text; resource 0
                // removes any drawable there.
                val clearIcon = if (s?.isNotEmpty() == true) R.drawable.close else 0
                this@setupClearButtonWithAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIcon, 0)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (findViewById<EditText>(R.id.txt_privatekey).toString().isEmpty()) {
                    val errorPVNoe = findViewById<TextView>(R.id.errorPVNoe)
                    errorPVNoe.text = ""
                } else if (findViewById<EditText>(R.id.txt_privatekey).toString().isEmpty()) {
                    val errorPVNoe = findViewById<View>(com.solrelix.obc.WOWOO.R.id.errorPVNoe) as TextView
                    errorPVNoe.text = ""
                }
            }
        })

        this.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // An ACTION_UP whose rawX is at or past the view's right edge minus its right
                // compound padding counts as a tap on the clear icon. That tap empties the text
                // and consumes the event; any other touch returns false and is handled normally.
                if (event.rawX >= (this!!.right - this.compoundPaddingRight)) {
                    // clicked on the clear icon
                    this.setText("")
                    return@OnTouchListener true
                }
            }
            return@OnTouchListener false
        })
    }
    fun showSnackBar(message: String) {
        // Anchored to the privatekeywwb container with a black background for LENGTH_LONG. The
        // paste confirmation builds its own snackbar on the withdraw layout instead.
        val snackbar = Snackbar.make(
                    findViewById<LinearLayout>(R.id.privatekeywwb),
                    message,
                    Snackbar.LENGTH_LONG
            )
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        snackbar.show()
    }

    override fun onBackPressed() {
        // Back only finishes this activity, with no other cleanup.
        finish()
    }
}
