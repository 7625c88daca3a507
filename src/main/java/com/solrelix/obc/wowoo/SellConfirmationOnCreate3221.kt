package com.solrelix.obc.wowoo

/**
 * The balance reply of the BTC branch.
 */
class SellConfirmationOnCreate3221(val outer: SellConfirmationOnCreate322)
