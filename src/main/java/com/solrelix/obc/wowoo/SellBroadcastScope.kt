package com.solrelix.obc.wowoo

/**
 * A raw transaction of the agree flow on its way to validation and broadcast.
 */
class SellBroadcastScope(val outer: ResultCallback, val res: String)
