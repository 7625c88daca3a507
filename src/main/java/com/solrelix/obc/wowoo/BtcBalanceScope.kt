package com.solrelix.obc.wowoo

/**
 * The balance reply of the BTC branch.
 */
class BtcBalanceScope(val outer: BtcAgreeScope)
