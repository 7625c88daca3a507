package com.solrelix.obc.wowoo

/**
 * The raw BTC transaction (or error text) of the sale.
 */
class SellConfirmationOnCreate322121(val outer: SellConfirmationOnCreate32212, val res: String)
