package com.solrelix.obc.wowoo

import kotlin.jvm.internal.Ref

/**
 * The validation of an ETH sale's raw transaction: the price sold and the time of the sale.
 */
class EthSellCallback(val outer: ResponseHost, val now: String, val priceSell: Ref.ObjectRef<String>)
