/*
 * Shows a maintenance dialog with two texts that newInstance stores as fragment arguments,
 * onCreate reads back into param1 and param2, and onResume writes into the layout's from_date and
 * to_date views. The only ways out, the button and the back key, both call finishAffinity and so
 * close the activity's whole task. Touches outside the dialog do not dismiss it.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MaintenanceDialogFragment : DialogFragment() {

    private var param1: String? = null
    private var param2: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment is built without newInstance there are no arguments, so both fields
        // stay null and both TextViews are set to empty text.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.maintenance2, container, false)
    }

    override fun onResume() {
        super.onResume()
        // view is set by the time onResume runs because onCreateView always returns the inflated
        // layout.
        val from_date = view!!.findViewById<TextView>(R.id.from_date)
        val to_date = view!!.findViewById<TextView>(R.id.to_date)
        val btn = view!!.findViewById<Button>(R.id.btnOkay1)

        from_date.setText(param1)
        to_date.setText(param2)

        btn.setOnClickListener {
            activity!!.finishAffinity()
        }

        // The listener returns true for every key, not only back, so the dialog consumes all key
        // events.
        dialog!!.setOnKeyListener { v, keyCode, event ->
            if (keyCode== KeyEvent.KEYCODE_BACK) {
                activity!!.finishAffinity()
            }

            true
        }

        dialog!!.setCanceledOnTouchOutside(false)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2:String) =
            MaintenanceDialogFragment()
                .apply {
                    // Keeping the values in the arguments Bundle rather than only in fields lets
                    // onCreate read them again when the system recreates the fragment.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    override fun getTheme(): Int {
        return R.style.fullScreenTheme
    }

}
