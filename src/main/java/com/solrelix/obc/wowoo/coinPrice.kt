/*
 * Holds one coin's display values; only percentageId is mutable, so it can change after
 * construction.
 */
package com.solrelix.obc.wowoo

data class coinPrice(
        val picCoinId: Int,
        val textCoinId: String,
        val fiatSign: String,
        val priceCoinId: String,
        var percentageId: String,
        val graphPrice:Int,
        val pricePerBtc: String,
        val btcSign: String
)
