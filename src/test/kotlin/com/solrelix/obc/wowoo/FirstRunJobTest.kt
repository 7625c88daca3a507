/*
 * Tests the first run from the launcher against the stub server: a new wallet with its phrase
 * confirmed, a restore by passphrase, a refused passphrase, and a NEO key refused by paste and
 * imported by scan. Each test resets the server first. firstScreen() fills in the name and email,
 * newWalletToKeyPage() goes through the 12 words to the NEO-key page, and choosePin() picks and
 * confirms the PIN. Expected addresses come from the server's own createBIP2 for the same
 * passphrase, and the stored user's addresses are compared against them.
 */
package com.solrelix.obc.wowoo

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the app's start, a new or restored wallet, an imported NEO key, the PIN chosen twice. */
@RunWith(RobolectricTestRunner::class)
class FirstRunJobTest {
    private val e = encryptions()

    @Before
    fun reset() {
        // start() returns at once after the first test in this JVM.
        StubServer.start()
        StubServer.admin("/admin/reset")
    }

    /** The server's createBIP2 for a passphrase: words, then the BTC, ETH and NEO addresses. */
    private fun bip(passphrase: String): List<String> {
        val p = StubServer.bip2(passphrase).split("_X_")
        // Words first, then parts 1, 3 and 4 as the BTC, ETH and NEO addresses, each cut before
        // "_Y_".
        return listOf(p[0], p[1].substringBefore("_Y_"), p[3].substringBefore("_Y_"), p[4].substringBefore("_Y_"))
    }

    /**
     * An empty field's hint is returned instead of its text; the confirm fields name the word they
     * want that way.
     */
    private fun text(app: AppDriver, id: String) = (app.view(id) as TextView).let { it.text.ifEmpty { it.hint }.toString() }

    /**
     * A new AppDriver each time, so this launch closes the sockets of any earlier app in the JVM.
     */
    private fun firstScreen() = AppDriver().launch().wait(4000).type("edtName", "Alice").type("edtEmail", "alice@mail.example")

    /** New wallet: the 12 words shown, three of them typed back, on to the NEO-key page. */
    private fun newWalletToKeyPage(from: AppDriver = firstScreen()): Pair<AppDriver, List<String>> {
        val app = from.click("btnNew").click("understand").click("btnOkay").wait(4000)
        // The words are read from phrase_1 to phrase_12, in order.
        val words = (1..12).map { text(app, "phrase_$it") }
        app.click("btn_next")
        // Each confirm field ends in the number of the word it asks for; for example, one ending
        // in " 7" gets words[6].
        for (i in 1..3) app.type("confirmPhrase_$i", words[text(app, "confirmPhrase_$i").substringAfterLast(' ').toInt() - 1])
        app.click("btn_next").wait(500)
        assertEquals("PrivateKeyNeo", app.screen())
        return app to words
    }

    /** The PIN chosen on pinviewFirst and confirmed on pinActivity (each first shows its reminder). */
    private fun choosePin(app: AppDriver) = app.click("button1").pin("123456").wait(500).click("button1").pin("123456").wait(6000)

    /**
     * single() fails unless exactly one user is stored, so a first run that stored two would fail
     * here.
     */
    private fun user() = DataBaseHandler(RuntimeEnvironment.getApplication()).readUserData().single()

    @Test
    fun aNewUserCreatesAWalletAndLandsOnTheMainScreen() {
        // A restore begun and left on the PIN pad: the new wallet must not take its keys.
        val restored = firstScreen().click("btnRestore").type("editPass", bip("New")[0]).click("nextRestore").wait(1500)
        // The abandoned restore is backed out of twice before New is tapped on the first screen.
        val (app, words) = newWalletToKeyPage(restored.click("button1").back().back())
        // btnno declines importing a NEO key, and the second PIN, 111111, differs from the first,
        // so the app asks again.
        app.click("btnno").click("button1").pin("123456").wait(500).click("button1").pin("111111")
        assertTrue(app.texts().contains("[snackbar_text] Your confirm pin code is not match! Please try again."))
        // The matching PIN on the same pad completes the setup.
        app.pin("123456").wait(6000)

        assertEquals("WOWOO", app.screen())
        val user = user()
        assertEquals(listOf("Alice", "alice@mail.example", "123456"), listOf(user.name, user.email, user.PIN))
        // Restoring the shown words on the server must give the stored addresses, so the wallet
        // came from these words and not from the abandoned restore.
        assertEquals(bip(words.joinToString(" ")).drop(1), listOf(user.btcWalletAddress, user.ethWalletAddress, user.wwb2WalletAddress))
        val wallet = StubServer.state().getJSONObject("wallets").getJSONObject(user.uid)
        // The server wallet named by the uid must be loaded and hold the BTC address.
        assertTrue(wallet.getBoolean("loaded") && wallet.getJSONArray("addresses").toString().contains(user.btcWalletAddress))
    }

    @Test
    fun aPassphraseRestoresTheSameAddresses() {
        val wallet = bip("New")
        // Restores the words of a wallet the server made for the passphrase "New".
        val app = firstScreen().click("btnRestore").type("editPass", wallet[0]).click("nextRestore").wait(1500)
        choosePin(app)

        assertEquals("WOWOO", app.screen())
        val user = user()
        assertEquals(wallet.drop(1), listOf(user.btcWalletAddress, user.ethWalletAddress, user.wwb2WalletAddress))
    }

    @Test
    fun aPassphraseTheServerRefusesIsRefusedOnScreen() {
        // Three words the server refuses keep the app on restore_passphrase and show a snackbar.
        val app = firstScreen().click("btnRestore").type("editPass", "one two three").click("nextRestore").wait(1500)

        assertEquals("restore_passphrase", app.screen())
        assertTrue(app.texts().contains("[snackbar_text] Sorry! Wrong passphrase. Please try again."))
    }

    @Test
    fun aNeoKeyIsRefusedByPasteAndImportedByScan() {
        val app = newWalletToKeyPage().first
        // An L followed by 51 a's, 52 characters in all; the address the server's restoreNeoPriv
        // derives from it is the one expected after the scan.
        val key = "L" + "a".repeat(51)
        val neo = e.dencr(JSONObject(StubServer.admin("/dev/api/v1/restoreNeoPriv?priv=" + e.encr(key), false)).getString("result"))
        (app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("key", "not a key"))
        // The clipboard holds text that is not a key, so pasting and confirming is refused.
        app.click("btn_paste").click("btnyes").wait(1500)
        assertTrue(app.texts().contains("[snackbar_text] Invalid Private Key"))

        // performClick without a wait leaves the scan intent for this test to read, because wait()
        // would let follow() take it.
        app.view("btnscan").performClick()
        val scan = shadowOf(app.activity).nextStartedActivity
        assertEquals(CaptureActivityPortrait::class.java.name, scan.component!!.className)
        // The key comes back as the scanner's result in SCAN_RESULT.
        shadowOf(app.activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", key))
        choosePin(app.click("btnyes").wait(1500))

        assertEquals("WOWOO", app.screen())
        assertEquals(neo.substringBefore("_Y_"), user().wwb2WalletAddress)
    }
}
