package com.solrelix.obc.wowoo

/**
 * The service-charge step after the balance reply of the BTC branch.
 */
class BtcServiceChargeScope(val outer: BtcBalanceScope)
