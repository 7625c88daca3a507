/*
 * Builds the first page of the passphrase pager. It decodes BackupNew.advertisement with
 * encryptions().deDat, keeps the resulting word list in the static carry and writes its first
 * twelve entries into twelve labels. passphrase_frame later indexes carry to check the words
 * entered on the confirm page, so carry is refreshed each time this view is created.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

class passphrase_show : Fragment() {

    companion object {
        /**
         * This list is shared with passphrase_frame and stays null until this fragment's view has
         * been created.
         */
        var carry: List<String>? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        //The passphrase words referenced on the confirmation page
        carry = encryptions().deDat(BackupNew.advertisement).split("_X_")[0].split(" ")

        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.passphrase_show, container, false)

        val p1: TextView = view.findViewById(R.id.phrase_1) as TextView
        val p2: TextView = view.findViewById(R.id.phrase_2) as TextView
        val p3: TextView = view.findViewById(R.id.phrase_3) as TextView
        val p4: TextView = view.findViewById(R.id.phrase_4) as TextView
        val p5: TextView = view.findViewById(R.id.phrase_5) as TextView
        val p6: TextView = view.findViewById(R.id.phrase_6) as TextView
        val p7: TextView = view.findViewById(R.id.phrase_7) as TextView
        val p8: TextView = view.findViewById(R.id.phrase_8) as TextView
        val p9: TextView = view.findViewById(R.id.phrase_9) as TextView
        val p10: TextView = view.findViewById(R.id.phrase_10) as TextView
        val p11: TextView = view.findViewById(R.id.phrase_11) as TextView
        val p12: TextView = view.findViewById(R.id.phrase_12) as TextView


        // The list needs at least twelve entries: text split as "w1 w2 … w12_X_rest" gives carry
        // [w1 … w12]. Fewer words throw IndexOutOfBoundsException, and any extra words are not
        // shown.
        p1.text = carry!![0]
        p2.text = carry!![1]
        p3.text = carry!![2]
        p4.text = carry!![3]
        p5.text = carry!![4]
        p6.text = carry!![5]
        p7.text = carry!![6]
        p8.text = carry!![7]
        p9.text = carry!![8]
        p10.text = carry!![9]
        p11.text = carry!![10]
        p12.text = carry!![11]

        return view
    }

}
