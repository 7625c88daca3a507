package com.solrelix.obc.wowoo

import org.junit.Assert.assertEquals
import org.junit.Test

class TransactionSortTest {
    private fun tx(timestamp: String) = TXListDataTx().apply { this.timestamp = timestamp }

    @Test
    fun newestTransactionComesFirst() {
        val list = listOf(tx("2024/01/05 09:00:00"), tx("2024/03/01 08:00:00"), tx("2024/01/05 10:30:00"))
        val sorted = list.sortedWith(ReadTXDataComparator())
        assertEquals(listOf("2024/03/01 08:00:00", "2024/01/05 10:30:00", "2024/01/05 09:00:00"), sorted.map { it.timestamp })
    }
}
