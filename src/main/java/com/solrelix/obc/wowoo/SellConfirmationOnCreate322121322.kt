package com.solrelix.obc.wowoo

/**
 * The second broadcast of the BTC transaction.
 */
class SellConfirmationOnCreate322121322(val outer: SellConfirmationOnCreate32212132)
