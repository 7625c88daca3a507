package com.solrelix.obc.wowoo

import android.widget.Spinner
import android.widget.TextView

/**
 * The receive-coin selection of the sell screen, with the receive spinner and the error labels its
 * tasks reset or fill.
 */
class SellItemSelected4(val sell: sell, val sReceive: Spinner, val sellError: TextView, val receiveError: TextView)
