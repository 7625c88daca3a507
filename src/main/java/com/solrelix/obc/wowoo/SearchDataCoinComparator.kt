/*
 * Orders ExchangeListData items by descending timestamp; the cast fails for any other type.
 */
package com.solrelix.obc.wowoo

import java.util.Comparator

class SearchDataCoinComparator<T>: Comparator<T> {

    override fun compare(o: T, o1: T): Int {
        return compareValues((o1 as ExchangeListData).timestamp, (o as ExchangeListData).timestamp)
    }
}
