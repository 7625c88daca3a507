/*
 * Runs the screen where a user agrees to back up a new wallet. Name and email come in from the
 * launching intent and are passed on to every screen it opens. The confirm button stays disabled
 * until the "understand" checkbox is ticked. Pressing it asks BTCfunction.generateBIP for a key
 * and stores the processed result in the shared companion field. A background task then opens the
 * passphrase screen once the key is ready or the wait times out.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import androidx.appcompat.app.AppCompatActivity

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

class BackupNew : AppCompatActivity(){

    /**
     * Name and email from the launching intent, forwarded unchanged to newrestore and
     * passphrase_frame.
     */
    var strNameFirst = ""
    var strEmailFirst = ""
    val dec = BTCfunction()

    companion object {
        // Lives in the companion object, so the stored value is shared across instances and
        // outlives this activity. The key is not put on the intent, so this field is its only
        // hand-off here.
        var advertisement = ""
    }

    var commonLib = CommonLibrary()


    override fun onCreate(savedInstanceState: Bundle?) {

        // Both extras must be present: getStringExtra returns null for a missing key, and the cast
        // to String then throws before super.onCreate runs.
        strNameFirst = intent.getStringExtra("Name") as String
        strEmailFirst = intent.getStringExtra("Email") as String

        super.onCreate(savedInstanceState)
        setContentView(R.layout.backup_new)

        findViewById<ImageButton>(R.id.action_add).setOnClickListener {
            val intent = Intent(this, newrestore::class.java)
            intent.putExtra("Name", strNameFirst)
            intent.putExtra("Email", strEmailFirst)
            startActivity(intent)
        }

        val mCircularProgressButton = findViewById<CircularProgressButton>(R.id.btnOkay)
        val encryptor = encryptions()

        // Starts disabled. onCheckboxClicked later switches the enabled state and background
        // together with the checkbox.
        mCircularProgressButton.isEnabled = false
        mCircularProgressButton.setBackgroundResource(R.drawable.disable)

        mCircularProgressButton.setOnClickListener {

            val agree = findViewById<CheckBox>(R.id.understand) as CheckBox

            if(agree.isChecked){

                // The passphrase screen opens once this callback has set advertisement, or after 30 s.
                val keyReady = CountDownLatch(1)
                dec.generateBIP("New", applicationContext!!){ response ->

                    advertisement = encryptor.enDat(encryptor.dencr(response))
                    // Releasing the latch lets doInBackground end its wait early, instead of
                    // running out the full 30 s.
                    keyReady.countDown()
                }
                // waits three seconds and for the key (at most 30 s) in the background before opening the passphrase screen
                val mNf = object: AsyncTask<String, String, String>() {
                    // Total delay is 3 s plus the time left until the key arrives, capped at 30 s.
                    // For example, a key ready at 1 s opens the screen at about 3 s, and one ready
                    // at 10 s opens it at about 13 s. The false result of await on timeout is
                    // ignored, so a missing key still opens the screen after about 33 s.
                    override fun doInBackground(vararg params: String): String {
                        try {
                            Thread.sleep(3000)
                            keyReady.await(30, TimeUnit.SECONDS)
                        } catch (ie: InterruptedException) {

                        }
                        // Reached on timeout and after an interrupt as well, so "done" is the only
                        // value returned.
                        return "done"
                     }
                    // Runs on the main thread, which allows startActivity. Because doInBackground
                    // returns only "done", this check always passes.
                    override fun onPostExecute(result: String) {
                        if (result == "done") {


                            val intent = Intent(this@BackupNew, passphrase_frame::class.java)
                            intent.putExtra("Name", strNameFirst)
                            intent.putExtra("Email", strEmailFirst)
                            startActivity(intent)
                        }
                    }

                }
                // The spinner starts before the task is queued, so it shows for the whole wait.
                mCircularProgressButton.startAnimation()
                mNf.execute()
            }else{
                // Closes the activity without generating a key when the checkbox is not ticked.
                finish()
            }
        }
    }

    /**
     * Does not call super, so this activity stays on the back stack beneath firsttimeuser.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, firsttimeuser::class.java))
    }


    /**
     * Reacts only to the CheckBox with id understand. Ticking it enables the confirm button with
     * the border7 background, and unticking restores the disabled state set in onCreate.
     */
    fun onCheckboxClicked(view: View) {

        if (view is CheckBox) {

            val checked = view.isChecked
            when (view.getId()) {
                R.id.understand -> if (checked) {

                    findViewById<CircularProgressButton>(R.id.btnOkay).isEnabled = true
                    findViewById<CircularProgressButton>(R.id.btnOkay).setBackgroundResource(R.drawable.border7)

                } else {

                    findViewById<CircularProgressButton>(R.id.btnOkay).isEnabled = false
                    findViewById<CircularProgressButton>(R.id.btnOkay).setBackgroundResource(R.drawable.disable)

                }
            }
        }
    }
}
