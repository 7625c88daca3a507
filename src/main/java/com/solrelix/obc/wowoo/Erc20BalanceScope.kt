package com.solrelix.obc.wowoo

/**
 * The balance step of the agree flow for ERC-20 sales (CoinCallback reads the balances it gets).
 */
class Erc20BalanceScope(val outer: AgreeClickListener)
