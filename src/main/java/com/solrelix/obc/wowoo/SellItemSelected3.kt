package com.solrelix.obc.wowoo

import android.widget.TextView

/**
 * The sell-coin selection of the sell screen, with the amount and fee error labels its tasks clear
 * or fill.
 */
class SellItemSelected3(val sell: sell, val sellError: TextView, val feeError: TextView)
