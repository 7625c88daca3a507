package com.solrelix.obc.wowoo

/**
 * The validation of the raw BTC transaction: the price sold and the time of the sale.
 */
class SellConfirmationOnCreate3221213(val outer: SellConfirmationOnCreate322121, val now: String, val priceSell: String)
