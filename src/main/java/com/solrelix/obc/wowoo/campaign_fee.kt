/*
 * Shows a fee-confirmation screen whose confirm button stays disabled until the participate
 * checkbox is ticked. onCreateView casts the host to WOWOO and its application to SocketIO, then
 * reads the stored user rows. It passes those rows and the app's socket to CommonLibrary before it
 * wires the buttons. Ticking participate through onClickChecked enables btnYes and greys out
 * btnNo, and unticking reverses this. btnYes swaps in lock_wwbeth on the back stack, while btnNo
 * removes this fragment and switches the bottom navigation to the account item.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Notification
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.socket.client.Socket
import java.text.SimpleDateFormat
import java.util.Locale

class campaign_fee : Fragment() {
    lateinit var builder: Notification.Builder
    var commonLib=CommonLibrary()
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    private lateinit var socket: Socket
    private var ethFunction = ETHfunction()
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the XML for this fragment
        val v: View = inflater.inflate(R.layout.campaign_fee, container, false)
        val app = (activity as AppCompatActivity).application as SocketIO
        (activity as WOWOO).hidebnv()
        var data = DataBaseHandler(this.context!!)
        var arrayList= data.readUserData()
        // The socket must be assigned here, before sellerNoti receives it below; reading the
        // lateinit field earlier would throw UninitializedPropertyAccessException.
        socket = app.getmSocket()
        commonLib.defaultCheckingSystem(app, arrayList,this@campaign_fee.context!!,
            this@campaign_fee.activity!!)
        commonLib.sellerNoti(data,arrayList, socket)

        val sale = v.findViewById<Button>(R.id.btnYes)
        val terms = v.findViewById<Button>(R.id.participate)
        val create = v.findViewById<Button>(R.id.btnNo)
        for (user in arrayList) {
            user.ethWalletAddress
        }

        // btnYes starts disabled with the disable2 background, so the user has to tick participate
        // before confirming.
        sale.isEnabled = false
        sale.setBackgroundResource(R.drawable.disable2)

        terms.setOnClickListener {
            onClickChecked(it)
            // btnYes gets its listener only after participate has been clicked at least once. Each
            // later click replaces that listener with an identical one.
            sale.setOnClickListener {


                // activity!! throws if the fragment is no longer attached when btnYes is tapped.
                activity!!.runOnUiThread {
                    swapFragment1(activity!!)
                }


            }
        }

        create.setOnClickListener {
            performSubmit()

        }
        return v
    }
    /**
     * Replaces whatever fills R.id.content with a new lock_wwbeth and adds the transaction to the
     * back stack, so Back returns to this screen.
     */
    fun swapFragment1(activity: FragmentActivity) {
        val fragment = lock_wwbeth()
        val fragmentManager = activity.supportFragmentManager
        val fragmentTransaction =
            fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }



    /**
     * Declines the fee. It removes only this fragment with slide animations and adds nothing to
     * the back stack, then selects navigation_account in the host's bottom navigation.
     */
    private fun performSubmit() {
        val activity = this.activity!!
        val manager = activity.supportFragmentManager
        val fragmentTransaction =
            manager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.animator.slide_out_left,R.animator.slide_in_right
        )
        fragmentTransaction.remove(this)
        fragmentTransaction.commit()
        val mainActivity = this.activity as WOWOO
        val bnv = mainActivity.findViewById<BottomNavigationView>(R.id.navigation)
        bnv.selectedItemId = R.id.navigation_account



    }
    /**
     * Acts only when the clicked view is a CheckBox with id participate and ignores any other
     * view. Checked disables btnNo (disable2) and enables btnYes (border8); unchecked enables
     * btnNo (border) and disables btnYes (disable2).
     */
    fun onClickChecked(view: View) {
        if (view is CheckBox) {
            val checked: Boolean = view.isChecked()

            // Check which checkbox was clicked
            when (view.getId()) {
                R.id.participate -> {
                    // These casts throw ClassCastException unless btnYes and btnNo are inflated as
                    // AppCompatButton.
                    val appCompatButton1 =  requireView().findViewById<View>(R.id.btnYes) as AppCompatButton

                    val appCompatButton2 =  requireView().findViewById<View>(R.id.btnNo) as AppCompatButton

                    if (checked) {

                        appCompatButton2.isEnabled = false
                        requireView().findViewById<AppCompatButton>(R.id.btnNo)
                            .setBackgroundResource(R.drawable.disable2)
                        appCompatButton1.isEnabled = true
                        requireView().findViewById<AppCompatButton>(R.id.btnYes)
                            .setBackgroundResource(R.drawable.border8)
                    } else {
                        appCompatButton2.isEnabled = true
                        requireView().findViewById<AppCompatButton>(R.id.btnNo)
                            .setBackgroundResource(R.drawable.border)
                        appCompatButton1.isEnabled = false
                        requireView().findViewById<AppCompatButton>(R.id.btnYes)
                            .setBackgroundResource(R.drawable.disable2)
                    }
                }
            }
        }
    }
    companion object {
        /**
         * Returns a fragment with an empty arguments bundle; this class never reads the bundle.
         */
        fun newInstance(): campaign_fee {
            val fragment = campaign_fee()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
