package com.solrelix.obc.wowoo

/**
 * The broadcast of the validated BTC transaction.
 */
class BtcBroadcastScope(val outer: BtcValidateScope)
