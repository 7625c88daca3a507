package com.solrelix.obc.wowoo

/**
 * The raw transaction (or error text) created for a coin branch of the agree flow.
 */
class ResponseHost(val outer: SellCoinScope, val res: String)
