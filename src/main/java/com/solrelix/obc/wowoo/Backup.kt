/*
 * Shows the backup menu as a fragment. Creating its view hides the action bar and bottom
 * navigation, then runs the shared checks and seller notification over the application's socket.
 * It wires two ripple rows and a back button. Each ripple row starts the pinWithdraw activity with
 * a different "changeFragment" value. The back button hands control to the account tab of the
 * host's bottom navigation.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.andexert.library.RippleView
import com.google.android.material.bottomnavigation.BottomNavigationView

import io.socket.client.Socket

import java.util.Random

class Backup : Fragment(){

    private var mHandler: Handler? = null
    private var mRandom: Random? = null
    private lateinit var socket: Socket
    var commonLib = CommonLibrary()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

         val view = inflater.inflate(R.layout.backup, container, false)
         (activity as AppCompatActivity).supportActionBar?.hide()
         (activity as WOWOO).hidebnv()
         // activity!! and the later context!! throw if the fragment is detached, so this setup
         // only works while it is attached to a WOWOO host.
         val db = DataBaseHandler(this.activity!!)
        val application = (activity as AppCompatActivity).application as SocketIO
        val backBtn = view.findViewById<View>(R.id.action_add) as ImageButton
        val user = db.readUserData()
        val rippleView1 = view.findViewById<View>(R.id.ripple1) as RippleView
        val rippleView2 = view.findViewById<View>(R.id.ripple2) as RippleView
        mRandom = Random()
        mHandler = Handler()

        socket = application.getmSocket()
        commonLib.defaultCheckingSystem(application, user, this@Backup.context!!, this@Backup.activity!!)
        commonLib.sellerNoti(db, user, socket)

        // Ripple listeners are attached before the view is returned, so both rows respond as soon
        // as the screen appears.
        rippleViewListener(rippleView1,rippleView2)

        backBtn.setOnClickListener {
            val show = account()
            val fragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()

            val Act = activity as WOWOO
            // The navigation view is looked up on the host activity, not on this fragment's
            // layout, because the bottom bar belongs to WOWOO.
            val navigation = Act.findViewById<BottomNavigationView>(R.id.navigation)

            fragmentTransaction.remove(Backup()).commit()
            // Setting selectedItemId goes through the BottomNavigationView's own selection
            // handling, so the host's item handling decides what replaces this screen.
            navigation.selectedItemId = R.id.navigation_account

        }


        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        println("Destroyed")
    }


    /**
     * Factory that returns a Backup carrying an empty argument bundle, so arguments is non-null
     * for any later reads.
     */
    companion object {
        fun newInstance(): Backup {
            val fragment = Backup()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

     /**
      * Maps each ripple row to its own launcher: the first row opens the private-key flow and the
      * second opens the passphrase flow.
      */
     private fun rippleViewListener(rippleView1: RippleView, rippleView2: RippleView){

         rippleView1.setOnClickListener {
             swapFragment1()
         }
         rippleView2.setOnClickListener {
             swapFragment2()
         }

    }

    /**
     * Starts pinWithdraw with "changeFragment" set to "privateKey" and "backbtn" set to "backup".
     * The started activity reads both as string extras under these keys.
     */
    private fun swapFragment1(){

        val intent = Intent(activity, pinWithdraw::class.java)
        intent.putExtra("changeFragment", "privateKey")
        intent.putExtra("backbtn", "backup")
        startActivity(intent)

    }
    /**
     * Same launch as swapFragment1, but "changeFragment" is "passphrase".
     */
    private fun swapFragment2(){

        val intent = Intent(activity, pinWithdraw::class.java)
        intent.putExtra("changeFragment", "passphrase")
        intent.putExtra("backbtn", "backup")
        startActivity(intent)
    }
}
