package com.solrelix.obc.wowoo

/**
 * The decline tap of sell_confirmation.
 */
class SellDeclineScope(val activity: sell_confirmation)
