/*
 * Checks the seller's client-table record end to end: a row added with addTXRecordClient reads
 * back through readTXDataClient with its fields mapped to sf, st, sv, p, fee and timestamp,
 * removeWWB deletes only the rows of one sender, and removeTXRecordClient empties the table.
 */
package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The seller's record of the trade being confirmed, kept in the client table (cc5). */
@RunWith(RobolectricTestRunner::class)
class SellRecordTest {
    private val dbh = DataBaseHandler(RuntimeEnvironment.getApplication())

    /**
     * Builds a Sell record of 2.5 WWB to 0xbuyer in which only the sender and the transaction id
     * vary, so the rows differ only by sender.
     */
    private fun record(from: String, txid: String) = TXListDataTx("", "0xbuyer", from, "2.5", txid, "WWB", "Sell", "0.0001", "", "2024/01/05 09:00:00")

    @Test
    fun theRecordIsReadBackWithItsTransactionIdInP() {
        dbh.addTXRecordClient(record("0xseller", "0xtx1"))
        val row = dbh.readTXDataClient().single()
        // The sender, passed third, comes back as sf and the second argument as st, and the
        // transaction id comes back in p.
        assertEquals(listOf("0xseller", "0xbuyer", "2.5", "0xtx1", "0.0001", "2024/01/05 09:00:00"),
            listOf(row.sf, row.st, row.sv, row.p, row.fee, row.timestamp))
    }

    @Test
    fun removeWWBDropsOnlyTheRecordsOfThatWalletAndRemoveTXRecordClientDropsAll() {
        dbh.addTXRecordClient(record("0xseller", "0xtx1"))
        dbh.addTXRecordClient(record("0xother", "0xtx2"))
        // The match is on sf, the sender: the row sent from 0xother is the only one left.
        dbh.removeWWB("0xseller")
        assertEquals(listOf("0xtx2"), dbh.readTXDataClient().map { it.p })
        dbh.removeTXRecordClient()
        assertEquals(0, dbh.readTXDataClient().size)
    }
}
