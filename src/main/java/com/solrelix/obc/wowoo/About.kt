/*
 * Shows the about screen as a fragment. Inflating it hides the host's action bar and bottom
 * navigation, then runs the shared checks and seller notification from CommonLibrary over the
 * application's socket. The back button then swaps in the account fragment.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import io.socket.client.Socket

class About : Fragment(){

    private lateinit var socket: Socket
    var commonLib = CommonLibrary()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.activity_about, container, false)
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()

        // These casts need the host activity to be a WOWOO and the application to be a SocketIO,
        // or a ClassCastException is thrown.
        val application = (activity as AppCompatActivity).application as SocketIO
        val backBtn = view.findViewById<View>(R.id.action_add) as ImageButton
        // this.context!! throws if the fragment is not attached when the view is created.
        val db = DataBaseHandler(this.context!!)
        val user: List<UserData> = db.readUserData()

        socket = application.getmSocket()
        commonLib.defaultCheckingSystem(application, user, this@About.context!!, this@About.activity!!)
        commonLib.sellerNoti(db, user, socket)

        backBtn.setOnClickListener {
            backButtonListener()
        }

        return view
    }

    /**
     * Replaces whatever is in the content container with a new account fragment, and adds the
     * change to the back stack so that system back returns here.
     */
    private fun backButtonListener(){
        val show = account()
        val fragmentManager = activity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // The first animator runs on the incoming account fragment and the second on this outgoing
        // one.
        fragmentTransaction.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right)
        fragmentTransaction.replace(R.id.content, show)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }
}
