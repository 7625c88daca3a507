package com.solrelix.obc.wowoo

/**
 * A BTC balance reply (BTCfunction.getBalanceBTC): the confirmed and unconfirmed balance.
 */
interface BalanceResponseCallback : (List<String>) -> Unit
