/*
 * Spinner listener that clears the fee error text when position 1, 2 or 3 is chosen. Position 0
 * and any other position leave the current message in place, and an empty selection changes
 * nothing.
 */
package com.solrelix.obc.wowoo

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

private class FeeErrorListener(
    private val feeError: TextView
): AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            when(position){
                1->{
                    feeError.text = ""
                }
                2->{
                    feeError.text = ""
                }
                3->{
                    feeError.text = ""
                }
            }


    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
