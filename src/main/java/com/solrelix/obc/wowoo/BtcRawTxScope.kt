package com.solrelix.obc.wowoo

/**
 * The raw BTC transaction (or error text) of the sale.
 */
class BtcRawTxScope(val outer: BtcServiceChargeScope, val res: String)
