/*
 * Runs the app's launch screen: onCreate checks the installed version, clears default shared
 * preferences, calls CommonLibrary.clearExchangeData, resets the lock status, starts the logo
 * animation and writes the encoded RSAGen key pair to two files. A Handler posts a message to
 * itself every 8 ms, moving a progress bar up one step per message until it reaches its max.
 * Separately, after 3000 ms, it opens firsttimeuser when readUserData is empty, otherwise
 * pinActivity, and finishes. The version check's callback feeds showVersionDialog, which prompts
 * only on "Failed".
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class splash_screen : AppCompatActivity() {
    var handler: Handler? = null
    private var progressStatus = 0
    val dbh = DataBaseHandler(this)
    var commonLib = CommonLibrary()
    /**
     * Each appendLog entry in this class starts with a timestamp in this yyyyMMdd_HHmmss pattern.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // Read once here; the delayed navigation closure captures this value, so changes to user
        // data during the 3 s wait are not seen.
        var userAvailable = dbh.readUserData()
        var animate: Animation = AnimationUtils.loadAnimation(this, R.anim.bounce2)

        //checkVersionAndNetworkAvailability
        checkVersion()
        // Clears every entry in the default shared preferences, not just a single key.
        removeSwapPref()
        commonLib.clearExchangeData(dbh)
        dbh.updateLockStatus("")
        val imageView = findViewById<ImageView>(R.id.logo_ccxc)
        imageView.startAnimation(animate)
        var gen = RSAGen()
        var publicKey = gen.getPublicKey()
        gen.writeToFile("data/data/com.solrelix.obc.WOWOO/.pu", publicKey.encoded)
        var privateKey = gen.getPrivateKey()
        gen.writeToFile("data/data/com.solrelix.obc.WOWOO/.pr", privateKey.encoded)

        // Each message adds 1 to progress and schedules the next one 8 ms later; if the bar's max
        // were 100, this would take about 100 messages, or at least 0.8 s. Returning true marks
        // the message as handled.
        handler = Handler(Handler.Callback {
            progressStatus += 1
            var mProgressBar = findViewById<ProgressBar>(R.id.progressBarHorizontal)
            mProgressBar.progress = progressStatus
            var hd = handler
            // The loop stops once progress reaches max, because no further message is sent.
            if (hd != null && progressStatus < mProgressBar.max) {
                (hd as Handler).sendEmptyMessageDelayed(0, 8)
            }
            true
        })
        if (handler != null) {
            handler!!.sendEmptyMessage(0)
        }

        // This navigation uses a separate Handler and runs after 3000 ms, whether or not the
        // progress bar has filled.
        Handler().postDelayed(  {
            val intentSignin: Intent
                intentSignin = if (userAvailable.isEmpty()) {
                    Intent(this, com.solrelix.obc.wowoo.firsttimeuser::class.java)
                } else {
                    Intent(this, com.solrelix.obc.wowoo.pinActivity::class.java)
                }
            startActivity(intentSignin)
            finish()

            }, 3000)
    }
    fun checkVersion(){
        try{
            val info: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val version: String = info.versionName
            // showVersionDialog wraps its UI work in runOnUiThread, so this callback does not need
            // to run on the main thread.
            commonLib.appVersion(version,applicationContext!!){res->
                showVersionDialog(res)
            }

            // This entry is logged right after appVersion is called, not after its callback runs.
            commonLib.appendLog(sdf.format(Date()).toString()+" - Successfully checkVersionAndNetworkAvailability")
        }catch (e: Exception){
            // Exception().stackTrace[0].lineNumber is the line where this new Exception is built
            // inside the catch, not the line where e was thrown.
            commonLib.appendLog(sdf.format(Date()).toString()+" - Line "+Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
            commonLib.showErrorDialog(this,"Error Occured","checkVersionAndNetworkAvailability failed")
        }
    }
    fun checkDowntime(){
        commonLib.checkDowntime(applicationContext,supportFragmentManager)

    }
    private fun removeSwapPref(){
        var preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()
        editor.clear()
        editor.apply()
    }
    fun showVersionDialog(result: String){
        try {
            // Any other result shows no dialog but still logs success below.
            if (result == "Failed") {
                runOnUiThread {
                    var builder = AlertDialog.Builder(this)
                    builder.setTitle("Outdated version!")
                    // Because the dialog cannot be cancelled, it can only be dismissed with one of
                    // its two buttons.
                    builder.setCancelable(false)
                    builder.setMessage("Please update your application to the latest version.")
                    // Opens the URI from string resource ps with ACTION_VIEW.
                    builder.setPositiveButton("Update") { _, _ ->
                        val myIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ps)))
                        val b = Bundle()
                        b.putBoolean("new_window", true) //sets new window
                        myIntent.putExtras(b) //Sets the Bundle as extras of the Intent
                        startActivity(myIntent) //Calls the activity using the Intent containing the extras/bundle
                    }
                    // Starts a fresh splash_screen, which runs onCreate again, including the
                    // version check.
                    builder.setNegativeButton("Cancel") { _, _ ->
                        val i = Intent(this, splash_screen::class.java)
                        startActivity(i)
                    }
                    builder.create().show()
                }
            }
            commonLib.appendLog(sdf.format(Date()).toString()+" - Successfully showVersionDialog")
        }catch (e:Exception){
            commonLib.appendLog(sdf.format(Date()).toString()+" - Line "+Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
            commonLib.showErrorDialog(this,"Error Occured","showVersionDialog failed")
        }
    }


}
