/*
 * Starts the launcher under Robolectric and records every screen it reaches. show saves a PNG
 * named by a running counter and the screen name, then prints the screen and each of its texts,
 * and it runs once at start, once after 4 s and once after each step the file applies.
 */
package com.solrelix.obc.wowoo

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start under Robolectric (run only when named: see README): the stub server, then
 * the launcher activity as a device starts it. At once, after 4 s and after each step of the file named by
 * -Dstart.steps, it prints the activity shown with its texts and saves a PNG in app/target/screens.
 * Steps, one a line: `click <id>`, `type <id> <text>`, `back`, `wait <seconds>`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        StubServer.start()
        val app = AppDriver().launch()
        var n = 0
        fun show(step: String) {
            // n grows on each call, so the files sort in step order: 00-<screen>.png,
            // 01-<screen>.png and so on.
            val file = File("target/screens/%02d-%s.png".format(n++, app.screen()))
            app.png(file)
            println("== $step -> ${app.screen()} ($file)")
            app.texts().forEach { println("   $it") }
        }
        show("start")
        app.wait(4000)
        show("wait 4")
        // A missing or empty start.steps property runs no steps.
        System.getProperty("start.steps")?.takeIf { it.isNotEmpty() }?.let { File(it).readLines() }?.forEach { line ->
            val w = line.trim().split(" ", limit = 3)
            // An unknown verb or a blank line is skipped with no screenshot, because
            // return@forEach leaves before show.
            when (w[0]) {
                "click" -> app.click(w[1])
                "type" -> app.type(w[1], w.getOrElse(2) { "" })
                "back" -> app.back()
                "wait" -> app.wait((w[1].toDouble() * 1000).toLong())
                else -> return@forEach
            }
            show(line.trim())
        }
    }
}
