/*
 * Runs unit checks of CommonLibrary and CalculationUtil under Robolectric with a plain
 * Application, so the app's own application class is not created. The checks cover how coin
 * amounts are cut for display, the fee arithmetic of a buy, the removal of duplicate stored
 * transactions and the daily log file.
 */
package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonLibraryTest {
    private val lib = CommonLibrary()

    // coin formatting and fee arithmetic

    @Test
    fun balancesAreCutToTheCoinsDecimalsAsPlainText() {
        // Extra digits are cut, not rounded: 0.123456789 keeps eight decimals as 0.12345678, and
        // 1.2345679 keeps six as 1.234567 rather than 1.234568.
        assertEquals("0.12345678", lib.formatCoinDisplay8Decimal("0.123456789"))
        assertEquals("1.234567", lib.wwbFormatCoinDisplay("1.2345679"))
        // Exponent input comes back as a plain decimal: 1E-8 becomes 0.00000001.
        assertEquals("0.00000001", lib.btcFormatCoinDisplay("1E-8"))
    }

    @Test
    fun theBuyerPaysOnlyWhenWhatIsLeftCoversTheFee() {
        // The result 0.5 equals 1.0 − 0.4 − 0.1.
        val left = CalculationUtil.getSubSFroAmountCoin("1.0", "0.4", "0.1", "0.4 ETH")
        assertEquals("0.5", left)
        // A fee of 0.5 fits exactly into the 0.5 left and succeeds; 0.6 exceeds it and fails.
        assertEquals("Success", CalculationUtil.getSubAForFee(left, "0.5", "ETH"))
        assertEquals("Failed", CalculationUtil.getSubAForFee(left, "0.6", "ETH"))
        // 0.223456789 − 0.1 is 0.123456789, cut to eight decimals for BTC.
        assertEquals("0.12345678", CalculationUtil.getSubSForFee("0.1", "0.223456789", "BTC"))
    }

    // the duplicate check

    @Test
    fun checkDuplicateKeepsOneRowPerTransactionId() {
        val dbh = DataBaseHandler(RuntimeEnvironment.getApplication())
        // Two rows share the hash 0xhash and one has 0xother; after checkDuplicate for 0xhash, one
        // row of each remains.
        lib.insertTXWD(dbh.context, "0.5 ETH", "0xseller", "0xhash", "0xbuyer", "0.001", dbh)
        lib.insertTXWD(dbh.context, "0.5 ETH", "0xseller", "0xhash", "0xbuyer", "0.001", dbh)
        lib.insertTXWD(dbh.context, "0.5 ETH", "0xseller", "0xother", "0xbuyer", "0.001", dbh)
        lib.checkDuplicate(dbh, "0xhash")
        assertEquals(1, dbh.readTXDataByTXid("0xhash").size)
        assertEquals(1, dbh.readTXDataByTXid("0xother").size)
    }

    // the log

    @Test
    fun appendLogWritesTheDaysLogThatTheProblemReportAttaches() {
        // the path sendEmail attaches
        val log = File("sdcard/WowooPortal/" + SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()) + "_log.lg")
        // The log path is relative to the working directory, so the test creates an sdcard folder
        // there and removes it afterwards.
        try {
            lib.appendLog("first line")
            lib.appendLog("second line")
            // Lines are appended in call order, each ending in a newline; endsWith allows earlier
            // lines from the same day.
            assertTrue(log.readText().endsWith("first line\nsecond line\n"))
        } finally {
            // Cleanup runs even when the check fails; the folders are deleted only if they are
            // empty.
            log.delete()
            log.parentFile?.delete()
            File("sdcard").delete()
        }
    }
}
