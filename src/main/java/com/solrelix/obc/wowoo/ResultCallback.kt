package com.solrelix.obc.wowoo

/**
 * The service charge computed for a raw transaction of the agree flow.
 */
class ResultCallback(val outer: ResponseHost, val calcFee: Double)
