/*
 * Runs the stub server as a separate Java process and drives the app through Robolectric the way a
 * user would. StubServer takes a file lock per server address before probing port 443, so test
 * JVMs sharing an address wait for each other; it then either reuses a running server or launches
 * the jar and waits for its ready line. After that, admin calls seed and read the server's state
 * over HTTPS. AppDriver keeps a stack of activity controllers whose last entry is the screen in
 * front. Every wait() idles the main looper in 100 ms steps and calls follow(), which turns the
 * intents the front activity started into new controllers. View lookups search a showing dialog
 * first, then the activity.
 */
package com.solrelix.obc.wowoo

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import io.socket.client.IO
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.Socket
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The stub server of stubs/server as its own process, started once per test JVM when not already
 * up, on the address the run's hosts file gives (stub.ip). Test JVMs using one address take turns.
 */
object StubServer {
    /**
     * Reads wait up to 30 s for a reply, longer than OkHttp's default of 10 s.
     */
    private val http = OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build()
    /**
     * Never released by this code, so another JVM on the same address blocks in start() until this
     * one exits.
     */
    private var lock: FileLock? = null

    fun start() {
        // A second start() in the same JVM returns at once; FileChannel.lock() on a file this JVM
        // already locks would throw OverlappingFileLockException.
        if (lock != null) return
        // The lock file's name carries the address, so only JVMs with the same stub.ip wait here;
        // lock() blocks until the holder lets go.
        lock = FileChannel.open(Path.of(System.getProperty("java.io.tmpdir"), "wowoo-stub-$ip.lock"),
            StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock()
        // Anything already accepting connections on port 443 of the address is taken as the
        // server, and none is launched.
        if (up()) return
        // The child gets the same address through -Dstub.ip and the jar path from the
        // stub.server.jar property; stderr is merged into stdout so the ready line is found in one
        // stream.
        val p = ProcessBuilder("java", "-Dstub.ip=$ip", "-jar", System.getProperty("stub.server.jar")).redirectErrorStream(true).start()
        // The server launched here is destroyed when this JVM exits, and the hook waits until that
        // process is gone.
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy(); p.waitFor() })
        val out = p.inputStream.bufferedReader()
        while (true) {
            // readLine returns null at end of output, so a process that exits before printing the
            // ready line fails start() with an error.
            val line = out.readLine() ?: error("stub server did not start")
            if (line.contains("stub server ready")) break
        }
        // Keeps draining the server's output after the ready line; otherwise a full pipe buffer
        // would block the server's writes.
        Thread { out.forEachLine { } }.apply { isDaemon = true }.start()
    }

    /**
     * Defaults to the loopback address when the run sets no stub.ip.
     */
    private val ip = System.getProperty("stub.ip", "127.0.0.1")

    /**
     * Only checks that a TCP connection opens; any exception, such as a refused connection, reads
     * as not up.
     */
    private fun up() = try { Socket(ip, 443).close(); true } catch (e: Exception) { false }

    /** The server's createBIP2 for a passphrase, decrypted: the words, then the "_X_"-joined BTC, ETH and NEO keys. */
    fun bip2(passphrase: String = "New"): String = encryptions().let { e ->
        e.dencr(JSONObject(admin("/dev/api/v1/createBIP2?passphrase=" + e.encr(passphrase), false)).getString("result"))
    }

    /** Another device's client on the app's Socket.IO server (/main), authenticated and named as SocketIO does. */
    fun peer(nickname: String): io.socket.client.Socket {
        val app = RuntimeEnvironment.getApplication()
        val lib = CommonLibrary()
        // A fresh salt for each peer, sent in authenticate beside the token built from it.
        val salt = lib.rand(10000, 99999)
        // getSha256 is applied to the salt's text and to a string resource, and again to the two
        // results joined, in that order.
        val token = lib.getSha256(lib.getSha256(salt.toString()) + lib.getSha256(app.getString(R.string.st)))
        // forceNew gives each peer its own connection instead of a manager shared with other
        // sockets in this JVM; authenticate is emitted before send-nickname, and emits made before
        // the connection opens are buffered by the client.
        return IO.socket(app.getString(R.string.D3), IO.Options().apply { path = "/main"; forceNew = true })
            .apply { connect().emit("authenticate", token, salt).emit("send-nickname", nickname) }
    }

    /** The server's state as JSON (users, balances, txs, orders, mails …). */
    fun state(): JSONObject = JSONObject(admin("/admin/state", false))

    /** An admin call (GET when post is false), e.g. admin("/admin/credit?address=..&asset=BTC&amount=1"). */
    fun admin(path: String, post: Boolean = true): String {
        // The path is appended as given, so its query values must already be URL-safe; bip2 passes
        // encr output for that reason.
        val b = Request.Builder().url("https://api.wallet-service.example$path")
        // An empty POST body; without it the builder sends a GET.
        if (post) b.post(RequestBody.create(null, ByteArray(0)))
        // The body is read whatever the HTTP status, so an error reply comes back as text rather
        // than as an exception.
        return http.newCall(b.build()).execute().body()!!.string()
    }
}

/**
 * Drives the app as a user would under Robolectric: starts the launcher activity, follows the
 * activities it starts, clicks and types by view id, presses back and lets time pass.
 */
class AppDriver {
    /**
     * Robolectric makes a new application for each test, so this is the current test's app.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers of the open screens, oldest first; activity reads the last one and throws
     * NoSuchElementException while the stack is empty.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    val activity: Activity get() = stack.last().get()

    init {
        // A device runs each start in a new process; this JVM keeps the earlier tests' apps, whose
        // sockets (and their screens' listeners) would still take the server's events: closed here.
        for (old in apps) if (old !== app) (old as SocketIO).run { getmSocket().close(); getnSocket().close() }
        // Only the current application stays in the set, so each earlier one is closed exactly
        // once.
        apps.retainAll { it === app }
        apps.add(app)
    }

    /**
     * Shared by every driver in the JVM and kept across tests, which is what lets a later driver
     * find the earlier applications.
     */
    private companion object { val apps = HashSet<Any>() }

    /**
     * Stores a user with a fresh wallet from the server (its createBIP2 for "New", as the first run
     * gets it) and the BTC wallet the first run opens on the server; the app starts on its PIN.
     */
    fun seedWallet(pin: String = "123456", name: String = "Ann", email: String = "ann@mail.example"): UserData {
        val dbh = DataBaseHandler(app)
        // Nine random digits after the prefix; the same value also names the user's BTC wallet on
        // the server.
        val uid = "wowoo" + (100000000..999999999).random()
        dbh.insertUserData(UserData().also { it.uid = uid; it.PIN = pin; it.name = name; it.email = email; it.btcWallet = uid; it.createdBy = "wowoo" })
        // The user is read back after this call, so the returned addresses are what the database
        // holds once the createBIP2 result is stored, not what the object inserted above carried.
        dbh.updateExtra(StubServer.bip2())
        val user = dbh.readUserData().last()
        // The server wallet named uid is created, given the user's BTC address and loaded, in that
        // order.
        StubServer.admin("/dev/api/v1/createBTCWallet?functionName=createwallet&walletName=$uid", false)
        StubServer.admin("/dev/api/v1/importBTC?walletName=$uid&btcAddress=${user.btcWalletAddress}", false)
        StubServer.admin("/dev/api/v1/loadBTCWallet?functionName=loadwallet&walletName=$uid", false)
        return user
    }

    /** Starts the app and enters the PIN of a stored user: it ends on the main screen (WOWOO). */
    fun login(pin: String = "123456") = launch().wait(4000).pin(pin).wait(4000)

    /** Taps the digits on the PIN pad (the view with id pattern_view). */
    fun pin(digits: String) = apply {
        val pad = view("pattern_view")
        for (c in digits) {
            // Digits 1–9 map to k 0–8 and '0' maps to k 10, the middle of the fourth key row; for
            // example '5' gives k 4, column 1, row 1.
            val k = if (c == '0') 10 else c - '1'
            // x is the centre of column k % 3: for k 4 it is 1.5 × width / 3, half the pad's
            // width.
            val x = (k % 3 + 0.5f) * pad.width / 3
            // The pad is split into six bands with the keys from band 2 down: k 4 gives (1 + 2.5)
            // × height / 6, and '0' (k 10) gives 5.5 / 6 of the height, the bottom band.
            val y = (k / 3 + 2.5f) * pad.height / 6
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                // A down then an up at the same point makes a tap, dispatched straight to the pad
                // so no parent view intercepts it.
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        wait(300)
    }

    fun launch(): AppDriver {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first activity the package manager lists for the launcher intent is used; with none
        // declared, [0] throws.
        val info = app.packageManager.queryIntentActivities(main, 0)[0].activityInfo
        // The component is set on the intent because open() loads the activity class from its
        // name.
        return open(main.setClassName(app.packageName, info.name))
    }

    fun open(intent: Intent): AppDriver {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // The screen in front is paused and stopped but stays on the stack, as it does on a device
        // when another activity covers it.
        stack.lastOrNull()?.pause()?.stop()
        // setup() runs the new activity through create, start, post-create, resume and visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        return this
    }

    /** Lets ms of app time pass (timers, posted work) and as much real time (network replies). */
    fun wait(ms: Long): AppDriver {
        var left = ms
        while (left > 0) {
            // Real sleep lets replies from the stub server and the socket threads arrive; the
            // looper then runs 100 ms of main-thread time.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Time passes in 100 ms steps, so a value that is not a multiple of 100 rounds up:
            // wait(250) runs three steps, and zero or a negative value runs none.
            left -= 100
            // After each step, the activities started during it are opened.
            follow()
        }
        return this
    }

    /** Lets time pass, 200 ms at a time, until ok() holds or ms have passed. */
    fun until(ms: Long = 15000, ok: () -> Boolean) = apply { var left = ms; while (!ok() && left > 0) { wait(200); left -= 200 } }

    /** Opens the activities the current one started, in the order it started them, dropping the current one when it finished. */
    private fun follow() {
        // Robolectric hands the started intents back newest first
        for (next in generateSequence { shadowOf(activity).nextStartedActivity }.toList().asReversed()) {
            // Intents without a component are skipped; only explicit activity starts are followed.
            if (next.component == null) continue
            // a singleTop screen already on top takes the intent itself, as a device's activity manager hands it on
            if (next.component!!.className == activity.javaClass.name && !activity.isFinishing &&
                app.packageManager.getActivityInfo(next.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) stack.last().newIntent(next)
            else {
                // A screen that finished before starting the next one is destroyed and dropped, so
                // a later back() returns to the screen below it.
                if (activity.isFinishing) stack.removeAt(stack.size - 1).pause().stop().destroy()
                // Every remaining intent becomes a new screen on top, which pauses and stops the
                // one before it.
                open(next)
            }
        }
    }

    /**
     * Searches begin in a showing dialog's window, because its views are not part of the
     * activity's hierarchy.
     */
    private fun root(): View = dialog()?.window?.decorView ?: activity.window.decorView

    /** The showing dialog of the current screen (one that an activity below it opened is not on screen). */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && owner(it.context).let { o -> o == null || o === activity } }

    /**
     * Unwraps ContextWrapper layers, such as a dialog's theme wrapper, until an Activity is found;
     * it returns null for any other context.
     */
    private fun owner(c: Context?): Activity? = c as? Activity ?: (c as? ContextWrapper)?.let { owner(it.baseContext) }

    fun view(id: String): View {
        // The name is looked up among the app's ids first and then among the platform's android
        // ids; a name found in neither resolves to 0.
        val res = app.resources.getIdentifier(id, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(id, "id", "android")
        // When the dialog does not hold the view, the activity is searched too, and if neither has
        // it the error names the screen in front.
        return root().findViewById(res) ?: activity.findViewById(res) ?: error("no view $id on ${screen()}")
    }

    /**
     * Each tap is followed by 300 ms, so its handler's posted work and any screen it starts are
     * taken up.
     */
    fun click(id: String) = apply { view(id).performClick(); wait(300) }

    /**
     * setText runs the field's text watchers; a view that is not an EditText throws
     * ClassCastException.
     */
    fun type(id: String, text: String) = apply { (view(id) as EditText).setText(text); wait(100) }

    fun back() = apply {
        // A showing dialog takes the back press instead of the screen behind it.
        val d = dialog()
        if (d != null) d.onBackPressed() else activity.onBackPressed()
        wait(300)
        // When the press finished the screen, it is destroyed and the one below is started and
        // resumed again; the last remaining screen is never dropped, so activity always has a
        // value.
        if (activity.isFinishing && stack.size > 1) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.last().start().resume()
        }
    }

    /**
     * The class name without its package, for example WOWOO for the main screen, which is what
     * tests compare against.
     */
    fun screen(): String = activity.javaClass.simpleName

    /** The shown texts of the screen (and of a dialog on it), one per line, with their view ids. */
    fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // An invisible or gone view hides its whole subtree, so its children are skipped too.
            if (v.visibility != View.VISIBLE) return
            // An empty EditText shows its hint in parentheses instead, for example "(Email)";
            // other empty texts and non-TextViews add no line.
            val text = if (v is TextView) v.text.ifEmpty { if (v is EditText) v.hint?.let { "($it)" } ?: "" else "" } else ""
            if (text.isNotEmpty()) {
                // A view without a positive id, or with an id that is not a resource, prints an
                // empty id, as in "[] text".
                val id = if (v.id > 0) try { app.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
                out.add("[$id] $text")
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        // Dialog lines come after every line of the screen, behind a "-- dialog --" separator.
        dialog()?.let { out.add("-- dialog --"); walk(it.window!!.decorView) }
        return out
    }

    /** Draws the screen, and a dialog over it, into a PNG (real pixels need NATIVE graphics). */
    fun png(file: File) {
        val root = activity.window.decorView
        // A view not yet laid out has a width or height of 0, which createBitmap rejects, so the
        // bitmap is at least 1×1.
        val bmp = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // The bitmap starts transparent, and white underneath keeps the unpainted areas readable
        // in the PNG.
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        dialog()?.window?.decorView?.let {
            // The dialog is drawn centred on the screen, where a default dialog window sits.
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        // Missing parent folders are created, and an existing file is overwritten.
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
