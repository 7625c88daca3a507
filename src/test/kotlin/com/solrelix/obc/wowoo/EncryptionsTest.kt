/*
 * Passes a string holding both separators and +, /, comma and = through encr and dencr, and checks
 * that enDat matches encr, that the output keeps to [A-Za-z0-9_-] and that deDat(null) is empty.
 */
package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The encoding shared with the server: reversible, the same output for the same input, safe in URLs and comma-split replies. */
class EncryptionsTest {
    @Test
    fun encodesReversiblyAndUrlSafe() {
        val e = encryptions()
        val coded = e.encr("words_X_1Ab+/,=_Y_key")
        assertEquals("words_X_1Ab+/,=_Y_key", e.dencr(coded))
        assertEquals(coded, e.enDat("words_X_1Ab+/,=_Y_key"))
        assertTrue(coded.matches(Regex("[A-Za-z0-9_-]+")))
        assertEquals("", e.deDat(null))
    }
}
