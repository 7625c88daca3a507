package com.solrelix.obc.wowoo

/**
 * The submit listener of the withdraw screen, as the ETH and LFX balance callbacks name their
 * parent (fragment, userInputValue, userInputAdd, dbh).
 */
typealias WithdrawViewCallback = WithdrawSubmitListener
