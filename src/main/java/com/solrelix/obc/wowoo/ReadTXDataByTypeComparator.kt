/*
 * Reverse timestamp order for TXListDataTx items, e.g. timestamps 3 and 7 sort as 7, 3.
 */
package com.solrelix.obc.wowoo

import java.util.Comparator

class ReadTXDataByTypeComparator<T>: Comparator<T> {

    override fun compare(o: T, o1: T): Int {
        return compareValues((o1 as TXListDataTx).timestamp, (o as TXListDataTx).timestamp)
    }
}
