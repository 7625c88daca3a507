/*
 * Robolectric tests that drive each job of the account tab against the stub server. Each test
 * first calls onAccount, which starts and resets the server, seeds a stored wallet into user,
 * optionally credits it, logs in and opens the account tab. The assertions then read three places:
 * the fragment shown in R.id.content, the texts of views, and either the local DataBaseHandler or
 * the server's state JSON. The helpers shown, text and lastMail need d.activity, so they only work
 * once onAccount has run.
 */
package com.solrelix.obc.wowoo

import android.app.Activity
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The jobs of the account tab, each from the app's start: login, then the account screen. */
@RunWith(RobolectricTestRunner::class)
class AccountJobTest {

    /**
     * JUnit makes a new test instance per test, so each test drives its own AppDriver.
     */
    private val d = AppDriver()
    /**
     * Set only by onAccount; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var user: UserData

    /** A stored user (with what credit gives it on the server) logged in and on the account tab. */
    private fun onAccount(credit: (UserData) -> String = { "" }): AppDriver {
        StubServer.start()
        StubServer.admin("/admin/reset")
        user = d.seedWallet()
        // The default credit returns "", so no admin call is made; the lockup test passes a credit
        // path for 500 WWB to the user's WWB address.
        credit(user).takeIf { it != "" }?.let { StubServer.admin(it) }
        return d.login().click("navigation_account").wait(3000)
    }

    /**
     * Compares screens by the fragment's simple class name, such as "account" or "Backup"; the !!
     * throws when R.id.content holds no fragment.
     */
    private fun shown() = (d.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content)!!.javaClass.simpleName

    private fun text(id: String) = (d.view(id) as TextView).text.toString()

    /**
     * Reads the last element of the server's mails array, so an empty array asks for index -1 and
     * the JSON read throws.
     */
    private fun lastMail() = StubServer.state().getJSONArray("mails").let { it.getJSONObject(it.length() - 1) }

    @Test
    fun eachRowOpensItsScreenAndAboutVersionAndTheTutorialGoBackToTheAccount() {
        onAccount()
        // Each triple is the row to tap, the fragment class name it should show, and the id of
        // that screen's own back control.
        for ((row, screen, back) in listOf(Triple("rect2", "tutorial_app", "btn_skip"), Triple("rect3", "faq", "action_add"),
                Triple("rect4", "reportBuy1", "btncancel3"), Triple("rect5", "About", "action_add"), Triple("rect6", "Version", "action_add"),
                Triple("rect7", "Backup", "action_add"), Triple("edit", "editprofile", "btncancel2"), Triple("rect10", "DeleteAccount", "action_add"))) {
            d.click(row).wait(1500)
            assertEquals(screen, shown())
            if (screen == "Version") assertEquals("V 1.0", text("versionTxt"))
            d.click(back).wait(1500)
            // The message names the screen whose back control failed to return to the account tab.
            assertEquals("back from $screen", "account", shown())
        }
    }

    @Test
    fun aProfileEditIsStoredAndShown() {
        onAccount()
        d.click("edit").wait(1000).type("insertname", "Bob7").type("insertemail", "bob@mail.example").click("upload")
        val choice = d.dialog() as AlertDialog
        // The later receiveResult answers the started ACTION_PICK intent, so item 0 of this dialog
        // must be the one that launches it.
        choice.listView.performItemClick(null, 0, 0)
        val photo = File.createTempFile("photo", ".png")
        // A 7 by 5 PNG; its width of 7 is checked on the profile image to show the picked file is
        // displayed.
        photo.outputStream().use { Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(d.activity).receiveResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        d.click("btnconfirm").wait(2000)

        val stored = DataBaseHandler(d.activity).readUserData().last()
        assertEquals(listOf("Bob7", "bob@mail.example", "sdcard/WowooPortal/Picture/${photo.name}"), listOf(stored.name, stored.email, stored.profilePicturePath))
        assertEquals("account", shown())
        assertEquals("Bob7", text("userName"))
        assertEquals(7, ((d.view("profile_image") as ImageView).drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun theBackupsShowTheStoredKeysAndPassphraseOnlyAfterTheRightPin() {
        // The wrong PIN 111111 must leave the PIN screen up; only 123456 then opens the backup.
        onAccount().click("rect7").wait(1000).click("ripple1").wait(1000).pin("111111").wait(1000)
        assertEquals("pinWithdraw", d.screen())
        d.pin("123456").wait(3000).click("rect_1").wait(1000)
        val db = DataBaseHandler(d.activity)
        // The shown key must equal extra6 of the newest rud6 row, and the address must equal the
        // seeded wallet's.
        assertEquals(listOf(db.rud6().last().extra6, user.lesWalletAddress), listOf(text("privateKey"), text("address")))
        // the copied key goes to the clipboard marked sensitive
        d.click("btnCopyKey")
        val clip = (d.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(text("privateKey"), clip.getItemAt(0).text.toString())
        // The copied clip must carry EXTRA_IS_SENSITIVE set to true in its description extras.
        assertTrue(clip.description.extras!!.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE))
        d.click("action_add").wait(500).click("rect_2").wait(1000)
        assertEquals(listOf(db.rud2().last().extra2, user.btcWalletAddress), listOf(text("privateKey"), text("address")))
        d.click("action_add").wait(500).click("action_add").wait(1000).click("ripple2").wait(1000).pin("123456").wait(3000)
        // The twelve phrase_1 to phrase_12 views, joined by single spaces, must equal the stored
        // extra0.
        assertEquals(db.rud0().last().extra0, (1..12).joinToString(" ") { text("phrase_$it") })
        d.click("donepass").wait(1000)
        assertEquals("Backup", shown())
    }

    @Test
    fun grantingStorageBacksTheProfileUpAndMailsTheFile() {
        onAccount()
        // The account tab asked for a permission on opening; Robolectric does not answer it, so
        // the test grants it on the application and calls onRequestPermissionsResult itself.
        val asked = shadowOf(d.activity).lastRequestedPermission
        d.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions.also {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*it)
        }, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        d.wait(4000)

        // Entries of texts() have the form "[viewId] text".
        assertTrue(d.texts().contains("[alertTitle] Profile has been backup!"))
        val mail = lastMail()
        assertEquals(listOf("smtp", "ann@mail.example", "Ann.wowoodex"),
            listOf(mail.getString("via"), mail.getString("to"), mail.getJSONArray("attachments").getJSONObject(0).getString("name")))
    }

    @Test
    fun deleteLeavesNoUserAndTheStartAsksForANewWallet() {
        // button1 is the dialog's positive button, so this confirms the delete.
        onAccount().click("rect10").wait(1000).click("delete_btn").click("button1").wait(6000)
        // Reads through the application context rather than the activity, because the delete leads
        // the app back to its first-run screen.
        assertEquals(0, DataBaseHandler(RuntimeEnvironment.getApplication()).readUserData().size)
        assertEquals("firsttimeuser", d.screen())
        assertTrue(d.texts().contains("[btnNew] Create a new wallet"))
    }

    @Test
    fun theFaqShowsTheServersQuestions() {
        onAccount().click("rect3").wait(3000)
        val general = JSONObject(StubServer.admin("/dev/api/v1/faqGeneral", false)).getJSONObject("result")
        val titles = d.texts().filter { it.startsWith("[listTitle]") }
        // Every key of the server's faqGeneral result must appear as a listTitle, and the key is
        // used as the failure message.
        for (q in general.keys()) assertTrue(q, titles.contains("[listTitle] $q"))
    }

    @Test
    fun aReportReachesTheMailApiWithTheLogAttached() {
        onAccount().click("rect4").wait(1000)
        // Picks item 2 without animation; its text is what the mail subject must equal.
        val type = (d.view("spinner2") as Spinner).apply { setSelection(2, false) }.selectedItem.toString()
        d.type("edtDescription", "The balance does not refresh").click("btnSubmit").wait(4000)

        val mail = lastMail()
        assertEquals("mailgun", mail.getString("via"))
        assertEquals(type, mail.getString("subject"))
        assertTrue(mail.getString("text").contains("Issue description : The balance does not refresh"))
        // The attachment is named after today's date as yyyyMMdd followed by _log.lg.
        val log = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()) + "_log.lg"
        assertEquals(log, mail.getJSONArray("attachments").getJSONObject(0).getString("name"))
        assertEquals("account", shown())
    }

    @Test
    fun aLockupIsRecordedOnTheServerAndShownOnHome() {
        onAccount { "/admin/credit?address=${it.wwbWalletAddress}&asset=WWB&amount=500" }.click("rect9").wait(1000)
        d.click("participate").click("btnYes").wait(1000).type("txtValueLock", "100")
        (d.view("sixmonth") as RadioButton).isChecked = true
        d.click("btnSubmit1").wait(3000).click("button1").wait(1000).pin("123456").wait(4000)

        val lockup = StubServer.state().getJSONObject("lockups").getJSONObject(user.wwbWalletAddress)
        assertEquals(listOf("100", "6"), listOf(lockup.getString("amount"), lockup.getString("months")))
        d.click("btnAgree").wait(1000).click("navigation_home").wait(5000)
        assertTrue(text("timerText").endsWith("Days"))
        // The shown rate is the server's interest fraction times 100, so 0.5 shows "50.0%".
        assertEquals("${lockup.getDouble("interest") * 100}%", text("interest"))
    }

    @Test
    fun theSwapShowsItsStatusFromTheServer() {
        onAccount { "/admin/credit?address=${it.wwb2WalletAddress}&asset=WWB2&amount=50" }.click("rect8").wait(3000)
        assertEquals("ExWowbitEth", shown())
        d.click("btnSubmit1").wait(4000).click("button1").wait(1000).pin("123456").wait(4000)
        assertEquals("pending_wwbeth", shown())
        assertEquals("Pending", text("textView3"))

        // Changes the server's status for convert.<eth address>; the account tab is opened again
        // so rect8 reads the new status.
        StubServer.admin("/admin/set?key=convert.${user.ethWalletAddress}&value=Approve")
        d.click("navigation_account").wait(3000).click("rect8").wait(3000)
        assertEquals("Approve", text("textView3"))
    }
}
