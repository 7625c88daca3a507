package com.solrelix.obc.wowoo

/**
 * The broadcast of a validated ETH sale.
 */
class SendRawTransactionCallback(val outer: EthSellCallback)
