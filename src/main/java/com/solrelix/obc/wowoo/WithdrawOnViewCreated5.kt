package com.solrelix.obc.wowoo

/**
 * The submit listener of the withdraw screen, as the WWB, BTC and WWX balance callbacks name
 * their parent: they read the fragment on it (as outer or fragment), the address and amount
 * fields and dbh.
 */
typealias WithdrawOnViewCreated5 = WithdrawSubmitListener

val WithdrawOnViewCreated5.outer: withdraw
    get() = fragment
