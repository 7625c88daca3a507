/*
 * Builds the confirm page of the passphrase pager, with three entry fields. It publishes those
 * fields through companion fields so the hosting activity can set their hints, clear them and read
 * the typed words. The fields are replaced each time this view is created, so they point at the
 * latest inflated layout. A touch on the outer layout calls commonLib.closeKeyboard when the
 * finger goes down.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

class passphrase_confirm : Fragment() {
    var commonLib = CommonLibrary()

    /**
     * These are static so passphrase_frame can reach the fields without holding a reference to
     * this fragment.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        var t1:TextView ?= null
        @SuppressLint("StaticFieldLeak")
        var t2:TextView ?= null
        @SuppressLint("StaticFieldLeak")
        var t3:TextView ?= null
        var rand3: List<Int> ?= null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.passphrase_confirm, container, false)

        val linearLayout: LinearLayout = rootView.findViewById(R.id.lyt_phrase_confirm) as LinearLayout

        rand3 = (1..12).shuffled().take(3) // take(3) retrieves the first three randomly generated numbers

        t1 = rootView.findViewById(R.id.confirmPhrase_1) as TextView
        t2 = rootView.findViewById(R.id.confirmPhrase_2) as TextView
        t3 = rootView.findViewById(R.id.confirmPhrase_3) as TextView

        linearLayout.setOnTouchListener (object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN ->{
                        commonLib.closeKeyboard(rootView, context!!)
                    }
                }
                // Returning true consumes every touch event on the layout, not only ACTION_DOWN.
                return true
            }
        })

        return rootView
    }
}
