package com.solrelix.obc.wowoo

/**
 * The decline tap of sell_confirmation.
 */
class SellConfirmationOnCreate4(val activity: sell_confirmation)
