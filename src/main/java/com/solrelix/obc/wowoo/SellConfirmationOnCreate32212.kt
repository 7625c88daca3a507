package com.solrelix.obc.wowoo

/**
 * The service-charge step after the balance reply of the BTC branch.
 */
class SellConfirmationOnCreate32212(val outer: SellConfirmationOnCreate3221)
