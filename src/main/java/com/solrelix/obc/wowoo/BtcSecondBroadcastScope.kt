package com.solrelix.obc.wowoo

/**
 * The second broadcast of the BTC transaction.
 */
class BtcSecondBroadcastScope(val outer: BtcBroadcastScope)
