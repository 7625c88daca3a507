/*
 * Gives the WWB, BTC and WWX balance callbacks their parent's type under another name. The outer
 * property is a second route to the fragment.
 */
package com.solrelix.obc.wowoo

/**
 * The submit listener of the withdraw screen, as the WWB, BTC and WWX balance callbacks name
 * their parent: they read the fragment on it (as outer or fragment), the address and amount
 * fields and dbh.
 */
typealias WithdrawSubmitScope = WithdrawSubmitListener

/**
 * This is a read-only extension, so outer.outer in those callbacks is the same object as fragment.
 */
val WithdrawSubmitScope.outer: withdraw
    get() = fragment
