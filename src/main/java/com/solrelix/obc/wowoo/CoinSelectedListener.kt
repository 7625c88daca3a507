/*
 * Gives WithdrawItemSelectedListener a second name and exposes its host under fragment.
 */
package com.solrelix.obc.wowoo

/**
 * The coin spinner listener of the withdraw screen, as the amount-message tasks name it: they
 * read its fragment and the amount field.
 */
typealias CoinSelectedListener = WithdrawItemSelectedListener

val CoinSelectedListener.fragment: withdraw
    get() = host
