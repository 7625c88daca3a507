package com.solrelix.obc.wowoo

/**
 * The broadcast of the validated BTC transaction.
 */
class SellConfirmationOnCreate32212132(val outer: SellConfirmationOnCreate3221213)
