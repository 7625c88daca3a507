/*
 * Deletes the user's account data on this device after a confirmation dialog, then restarts the
 * app at the splash screen. onCreateView hides the action bar and bottom navigation. onViewCreated
 * wires the back button and the delete button. Choosing SUBMIT calls deleteAppData, which first
 * emits a deleteWowoo event for every listing tied to the stored uid, then clears shared
 * preferences and the database tables. On failure the fragment shows an error, removes itself and
 * returns to the account tab. The casts require the host activity to be WOWOO and the application
 * to be SocketIO.
 */
package com.solrelix.obc.wowoo

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.socket.client.Socket

class DeleteAccount : Fragment() {
    /**
     * Assigned in onViewCreated and later used inside the dialog callbacks, so those callbacks
     * depend on onViewCreated having run.
     */
    private lateinit var commonLib: CommonLibrary
    private lateinit var socket: Socket

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val fragmentV =  inflater.inflate(R.layout.fragment_delete_account, container, false)

        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()
        return fragmentV
    }

    private fun backButtonListener(){
        // Selects the account tab, then removes this fragment with a slide animation; the
        // transaction is not added to the back stack.
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        val navView: BottomNavigationView = (activity as WOWOO).findViewById(R.id.navigation)
        navView.selectedItemId = R.id.navigation_account

        fragmentTransaction.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right)
        fragmentTransaction.remove(this).commit()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mSocket = (activity as AppCompatActivity).application as SocketIO

        val back_button = view.findViewById<View>(R.id.action_add) as ImageButton
        val delete_btn = view.findViewById<Button>(R.id.delete_btn)

        // Throws if the fragment is not attached to a context.
        val db =  this.context!!.let { DataBaseHandler(it) }
        val userData: MutableList<UserData> = db.readUserData()

        commonLib = CommonLibrary()
        socket = mSocket.getmSocket()

        commonLib.defaultCheckingSystem(mSocket, userData, this.context!!, this.activity!!)
        commonLib.sellerNoti(db, userData, socket)

        back_button.setOnClickListener {
            backButtonListener()
        }

        delete_btn.setOnClickListener {
            val builder = AlertDialog.Builder(context!!)
            //set title for alert dialog
            builder.setTitle(Html.fromHtml("<b> Have your secured your passphrase and your private key? </b>"))
            //set message for alert dialog
            builder.setMessage(Html.fromHtml("After create/restore wallet, Examplecoin Portal will request your new passphrase to access your funds"))


            //performing positive action
            builder.setPositiveButton("SUBMIT"){dialogInterface, which ->

                val actionResult = deleteAppData(db)

                // True only when every deletion step finished without throwing.
                if(actionResult) {

                    // Starts the splash screen, and finish closes the current activity so it is
                    // not left behind it.
                    val nextIntent = Intent(context, splash_screen::class.java)
                    startActivity(nextIntent)
                    activity!!.finish()
                }
                else {

                    commonLib.showErrorDialog(activity!!, "Oh Snap!!",
                        "Sorry, we have encountered an unexpected error. Please try again. If this continue please contact Examplecoin admin (contact_us@examplecoin.example) for any enquiry.")

                    val navView: BottomNavigationView = (activity as WOWOO).findViewById(R.id.navigation)
                    val transaction2 = activity!!.supportFragmentManager.beginTransaction()
                    // On failure this fragment is removed, and the account tab is reselected
                    // afterwards.
                    transaction2.remove(this).commit()

                    navView.selectedItemId = R.id.navigation_account
                }
            }
            //performing cancel action
            builder.setNegativeButton("CANCEL"){dialogInterface , which ->
                dialogInterface.dismiss()
            }
            // Create the AlertDialog
            val alertDialog: AlertDialog = builder.create()
            // Show the Alert Dialog box
            alertDialog.show()
        }
    }

    fun deleteAppData(dataBaseHandler: DataBaseHandler): Boolean {

        // Any exception returns false, but the steps that finished before it are not undone.
        try {
                // Runs first because it reads the uid from the user table, which deleteUserData
                // clears further down.
                deleteSellPendingList(dataBaseHandler)

                val preferences = PreferenceManager.getDefaultSharedPreferences(this.context)
                val editor = preferences.edit()
                editor.clear()
                // commit writes synchronously, so preferences are empty before the tables are
                // deleted.
                editor.commit()

                val dw1 =  dataBaseHandler.deleteData()
                dataBaseHandler.deleteDataClientExchangeListTemp()
                val dw3 =  dataBaseHandler.deleteDataTX()
                dataBaseHandler.deleteDataUserPIN()
                dataBaseHandler.deleteTXDataClient()
                val dw5 = dataBaseHandler.deleteUserData()
                // Prints only the three captured return values to standard output.
                println("$dw1  - $dw3  - $dw5")
                return true
            }
        catch (e: Exception){
            return false
        }
    }

    private fun deleteSellPendingList(dataBaseHandler: DataBaseHandler){
        val mSocket = (activity as AppCompatActivity).application as SocketIO
        // Emits through the getnSocket socket, not through the socket field set in onViewCreated.
        val socket = mSocket.getnSocket()


        val uid = getUID(dataBaseHandler)
        val coinList = dataBaseHandler.readDataWithFuid(uid)

        // Emits one event per listing id, in list order; an empty list emits nothing.
        for(id in getIdList(coinList)){
            socket.emit("deleteWowoo", id)
        }
    }

    private fun getUID(dataBaseHandler: DataBaseHandler): String {
        var uid = ""
        val dbR =  dataBaseHandler.readUserData()
        // Every row overwrites uid, so with rows A then B the result is B's uid; with no rows the
        // initial value is returned.
        for (data in dbR){
            uid = data.uid
        }
        return uid
    }

    private fun getIdList(coinList: MutableList<ExchangeListData>): ArrayList<String>{
        val id = ArrayList<String>()
        for(data in coinList){
            // Copies each row's id in order, so the result has one entry per row.
            id.addAll(listOf(data.id))
        }
        return id
    }
}
