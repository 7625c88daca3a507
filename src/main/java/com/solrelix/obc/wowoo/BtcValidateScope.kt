package com.solrelix.obc.wowoo

/**
 * The validation of the raw BTC transaction: the price sold and the time of the sale.
 */
class BtcValidateScope(val outer: BtcRawTxScope, val now: String, val priceSell: String)
