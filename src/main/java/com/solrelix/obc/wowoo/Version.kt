/*
 * Builds a screen that shows the installed app's version name inside a swipe-to-refresh layout. On
 * creation it hides the action bar, calls the host WOWOO activity's hidebnv, reads user data from
 * the local database, and passes it with the application's socket to the shared CommonLibrary
 * checks. A pull to refresh only stops the spinner after a delay. The add button swaps in the
 * account fragment.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.socket.client.Socket
import java.util.Random

class Version : Fragment(){

    /**
     * Set from the application in onCreateView before sellerNoti uses it. Being lateinit, reading
     * it earlier throws.
     */
    private lateinit var socket:Socket
    private lateinit var mRandom : Random
    private lateinit var mHandler: Handler
    lateinit var mRunnable: Runnable
    var commonLib:CommonLibrary = CommonLibrary()

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val view:View = inflater.inflate(R.layout.activity_version, container, false)
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()

        val swipeLayout = view.findViewById(R.id.swipelayout) as SwipeRefreshLayout
        // The fragment must be attached, because activity and context are force-unwrapped here and
        // below.
        val db = DataBaseHandler(this.activity!!)
        // The cast requires the host's application to be a SocketIO, or a ClassCastException is
        // thrown.
        val app: SocketIO = (activity as AppCompatActivity).application as SocketIO
        val addBtn = view.findViewById(R.id.action_add) as ImageButton
        val user = db.readUserData()

        val versionTextView = view.findViewById(R.id.versionTxt) as TextView
        val pInfo: PackageInfo = this.context!!.packageManager.getPackageInfo(this.context!!.packageName, 0)
        val version: String = pInfo.versionName

        mRandom = Random()
        mHandler = Handler()

        socket = app.getmSocket()

        commonLib.defaultCheckingSystem(app,user,this.context!!,this.activity!!)
        commonLib.sellerNoti(db,user,socket)

        // For a versionName of 1.2 the label reads "V 1.2".
        versionTextView.text = "V $version"

        // Stop the refresh indicator after a random delay of 1 to 5 seconds
        swipeLayout.setOnRefreshListener {
            mRunnable = Runnable {
                swipeLayout.isRefreshing = false
            }

            // If randomInRange returns 3, the delay is 3000 ms. Each pull posts a new runnable,
            // and mRunnable keeps only the latest one.
            mHandler.postDelayed((mRunnable), commonLib.randomInRange(1,5) * 1000.toLong())
        }

        addBtn.setOnClickListener {
            val fragment = account()
            val mFragmentManager: FragmentManager = activity!!.supportFragmentManager
            val mFragmentTransaction: FragmentTransaction = mFragmentManager.beginTransaction()

            mFragmentTransaction.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right)
            mFragmentTransaction.replace(R.id.content, fragment)
            // Adding to the back stack lets Back return to this screen.
            mFragmentTransaction.addToBackStack(null).commit()
        }

        return view
    }
}
