/*
 * Builds the account screen of a fragment hosted by the WOWOO activity, using the user rows stored
 * by DataBaseHandler and the checks and screen swaps provided by CommonLibrary. onCreateView fills
 * the profile header and runs hideConvert to set two buttons. It then shows the host's loading
 * overlay for one second and only afterwards wires the ten menu rows through rippleViewListener.
 * hideConvert decides button visibility from asynchronous balance and lockup callbacks together
 * with the shared-preference flags isSwapSubmitted and isLockupRun. onActivityResult loads a
 * picked image into imageView4 and keeps its path.
 */
package com.solrelix.obc.wowoo

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.andexert.library.RippleView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar

import de.hdodenhof.circleimageview.CircleImageView

import io.socket.client.Socket

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

 /**
  * Every call below that uses context!! or activity!! needs the fragment to be attached, and the
  * host must be a WOWOO whose application is a SocketIO, or the casts throw.
  */
 class account : Fragment() {

     lateinit var builder: Notification.Builder
     /**
      * Request code compared in onActivityResult; since it is 0, any result arriving with request
      * code 0 is handled as an image pick.
      */
     private var gallery = 0
     private lateinit var socket: Socket
     /**
      * Set to the trimmed file path of the last image accepted in onActivityResult.
      */
     private var profileImagePath = ""
     var commonLib = CommonLibrary()
     /**
      * Timestamp prefix for appendLog entries: an eight-digit date, an underscore, then a
      * six-digit time, in the device locale.
      */
     var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
     val ethFunction = ETHfunction()

    companion object {

        // Attaches an empty argument Bundle; the fragment reads no arguments from it.
        fun newInstance(): account {
            val fragment = account()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * The socket field must be assigned before sellerNoti receives it, and the layout lookups
     * below need the inflated view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as AppCompatActivity).supportActionBar?.setTitle("Account")
        (activity as WOWOO).showbnv()
        (activity as WOWOO).checkDowntime()
        val view = inflater.inflate(R.layout.account, container, false)
        val io = (activity as AppCompatActivity).application as SocketIO
        val dp = view.findViewById<CircleImageView>(R.id.profile_image)
        val username = view.findViewById<TextView>(R.id.userName)
        val settingBtn = view.findViewById<ImageButton>(R.id.edit)
        val rectChangePin = view.findViewById<RippleView>(R.id.rect1)
        val rectRemoveID = view.findViewById<RippleView>(R.id.rect2)
        val rectbtcSender = view.findViewById<RippleView>(R.id.rect3)
        val rectethSender = view.findViewById<RippleView>(R.id.rect4)
        val rectWwbReferral = view.findViewById<RippleView>(R.id.rect5)
        val rectbtcReceiver = view.findViewById<RippleView>(R.id.rect6)
        val rectBackupWallet = view.findViewById<RippleView>(R.id.rect7)
        val rectConvertToken = view.findViewById<RippleView>(R.id.rect8)
        val rectTransferBtn = view.findViewById<RippleView>(R.id.rect9)
        val rectDeleteacc = view.findViewById<RippleView>(R.id.rect10)
        val setting = view.findViewById<TextView>(R.id.setting)
        val support = view.findViewById<TextView>(R.id.support)
        val about = view.findViewById<TextView>(R.id.aboutT)
        val handler = DataBaseHandler(context!!)
        val userData = handler.readUserData()
        socket = io.getmSocket()
        commonLib.defaultCheckingSystem(io,userData,context!!,activity!!)
        commonLib.defaultCheckingfeeDD(io,userData,context!!,activity!!)
        commonLib.sellerNoti(handler,userData,socket)
        settingBtn.setOnClickListener{
            commonLib.swapFragment4(activity!!)
        }
        // Passing "" as the fallback means no picture is set unless a stored user row supplies a
        // non-empty path.
        setupImageProfile(userData,username,"",dp)
        hideConvert(view)

        val handler2 = Handler()

        // Both views are looked up on the host activity, not on this fragment's view, so the
        // overlay and the bottom navigation belong to the activity.
        val layout = activity!!.findViewById(R.id.loading_layout) as LinearLayout
        val bnv = activity!!.findViewById(com.solrelix.obc.WOWOO.R.id.navigation) as BottomNavigationView
        val loadingIcon = view.findViewById<SpinKitView>(R.id.loading_icon)

        // Show the loading overlay and attach the menu listeners once it is hidden
        layout.visibility = View.VISIBLE
        loadingIcon.visibility = View.VISIBLE
        bnv.visibility = View.GONE

        // After 1000 ms the overlay is hidden and only then are the row listeners attached, so
        // taps during that second do nothing; if the fragment has lost its context by then, the
        // overlay still hides but no listeners are attached.
        handler2.postDelayed({
            layout.visibility = View.GONE

            loadingIcon.visibility = View.GONE
            bnv.visibility = View.VISIBLE

            rippleViewListener(rectChangePin
                ,rectRemoveID
                ,rectbtcSender
                ,rectethSender
                ,rectWwbReferral
                ,rectbtcReceiver
                ,rectBackupWallet
                ,rectConvertToken
                ,rectTransferBtn
                ,rectDeleteacc,context ?: return@postDelayed)

        }, 1000)

        // OR-ing the flag keeps any paint flags already set and adds the underline.
        setting.paintFlags = setting.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        support.paintFlags = support.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        about.paintFlags = about.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        return view
    }

    /**
     * When there are several user rows the last one wins for both name and picture; with no rows
     * the name is left unchanged and src is used, and a missing file leaves the image untouched.
     */
    private fun setupImageProfile(userData:List<UserData>,username:TextView,src: String,dp:CircleImageView) {
        var profilePic = src
        for (i in userData) {
            username.text = i.name
            profilePic = i.profilePicturePath
        }
        if (profilePic != "") {
            val imgFile = File(profilePic)
            if(imgFile.exists()){
                val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                dp.setImageBitmap(commonLib.modifyOrientation(myBitmap,imgFile.toString()))
            }
        }
    }


    /**
     * Each argument is wired to one action: rect1 confirms a PIN change, rect8 picks a convert
     * screen from a network lookup, and the rest pass straight to CommonLibrary screen swaps.
     */
    private fun rippleViewListener(rect1:RippleView,rect2:RippleView,rect3:RippleView
                                   ,rect4:RippleView,rect5:RippleView,rect6:RippleView,rect7:RippleView
                                   ,rect8:RippleView,rect9:RippleView,rect10:RippleView,ctx:Context ){

        // The PIN screen opens only after YES; CANCEL just dismisses the dialog.
        rect1.setOnClickListener{

            val builder = AlertDialog.Builder(ctx)
            builder.setTitle("Are you sure to change pin code?")

            // Set a positive button and its click listener on alert dialog
            builder.setPositiveButton("YES"){dialog, which ->
                performChangePin()
            }

            builder.setNegativeButton("CANCEL"){dialog,which ->
                dialog.cancel()
            }

            // Finally, make the alert dialog using builder
            val dialog: AlertDialog = builder.create()

            // Display the alert dialog on app interface
            dialog.show()


        }

        rect2.setOnClickListener{
            commonLib.swapFragment7(activity!!,ctx)
        }

        rect3.setOnClickListener{
            commonLib.swapFragment2(activity!!)
        }

        rect4.setOnClickListener{
            commonLib.swapFragment3(activity!!)
        }

        rect5.setOnClickListener{
            commonLib.swapFragment1(activity!!)
        }

        rect6.setOnClickListener{
            commonLib.swapFragment5(activity!!)
        }

        rect7.setOnClickListener{
            commonLib.swapFragment6(activity!!)
        }

        // The database is read again on every tap, so a wallet saved after the screen opened is
        // still used; with no rows the lookup is sent with "none".
        rect8.setOnClickListener {
            val handler = DataBaseHandler(context!!)
            val userData = handler.readUserData()
            var ethaddress = "none"
            for (user in userData) {
                ethaddress = user.wwbWalletAddress
            }

            // For example, response "true" with status "Pending" opens swapFragment10 with that
            // status, while "Completed", "Failed", an empty status or any other response opens
            // swapFragment9.
            commonLib.getConvertAsset(ctx,ethaddress) { response, status , ethAdd,lockup  ->

                if (response == "true" && status != "Completed" && status != "Failed" && status != "") {

                    commonLib.swapFragment10(activity!!, status )

                }else{
                    commonLib.swapFragment9(activity!!)
                }

            }

        }

        rect9.setOnClickListener {
            commonLib.swapFragment8(activity!!)
        }

        rect10.setOnClickListener {
            commonLib.swapFragmentDeleteAccount(activity!!)
        }

    }

     /**
      * The lockup button is decided first and the swap button second, and both depend on callbacks
      * that can finish after this method returns.
      */
     private fun hideConvert(view: View) {
         var ethAddress = ""

         val handler = DataBaseHandler(context!!)
         val userData = handler.readUserData()
         val btnWwbEth = view.findViewById<LinearLayout>(R.id.btnWwbEth)
         val btnlockup = view.findViewById<LinearLayout>(R.id.btnlockup)

         try {

             // The last row's ETH address is used, and the printed line masks the PIN.
             for (i in userData) {
                 ethAddress = i.ethWalletAddress
                 println("pin = **** || btcName = ${i.btcWallet}")
             }

             // An empty address skips the balance lookup and hides the lockup button at once on
             // the current thread.
             if (ethAddress != "") {
                 val refreshcoin = Refreshcoin(handler, userData)

                 // The callback may arrive on another thread, so every view change below is posted
                 // back with runOnUiThread.
                 refreshcoin.balanceWwb(context!!) { refreshResponse ->
                     activity?.runOnUiThread {

                         // Only a non-empty balance other than "0" leads to a lockup status query;
                         // otherwise the button stays hidden.
                         if (refreshResponse != "" && refreshResponse != "0") {

                             // The flag is read before the status request, so the decision below
                             // uses its value at that moment.
                             val isLockupRunning = readLockupPref()

                             println("isLockupRunning = $isLockupRunning")

                             val ctx = context ?: return@runOnUiThread
                             // Any response other than "Failed", "false", "" or "no data" counts
                             // as an existing lockup and hides the button. Otherwise the stored
                             // flag decides: if it is true the button is hidden, and
                             // writeLockupPref is also called when the response is "Failed". If it
                             // is false the button is shown, so "no data" with no flag gives a
                             // visible button.
                             commonLib.getLockupStatus(ethAddress,ctx){response,date,amt,tranHash,blockNumber ->

                                 if (response != "Failed" && response != "false" && response != "" && response != "no data") {
                                     activity?.runOnUiThread {
                                         btnlockup.visibility = View.GONE
                                     }
                                 }else{

                                     if(isLockupRunning) {

                                         if(response == "Failed"){
                                             commonLib.writeLockupPref(ctx)
                                         }

                                         activity?.runOnUiThread {
                                             btnlockup.visibility = View.GONE
                                         }

                                     }else{
                                         activity?.runOnUiThread {
                                             btnlockup.visibility = View.VISIBLE
                                         }
                                     }



                                 }

                             }

                         }else{
                             activity?.runOnUiThread {
                                 btnlockup.visibility = View.GONE
                             }
                         }
                     }


                 }


             }else{
                 btnlockup.visibility = View.GONE
             }

             val refreshcoin = Refreshcoin(handler, userData)
             commonLib.getConvertAsset(context!!,ethAddress) { response, status , ethAdd,lockup ->
             }

             // A stored swap submission hides the swap button without querying a balance.
             if (readSwapPref()) {
                 btnWwbEth.visibility = View.GONE
             }else{

                 refreshcoin.balanceWwb2(context!!) { bServer ->

                     activity?.runOnUiThread {

                         // An empty or "0" balance from balanceWwb2 keeps the swap button hidden.
                         // A positive balance shows it and removes the stored swap flag.
                         if(bServer != "" && bServer != "0" ){
                             btnWwbEth.visibility = View.VISIBLE
                            removeSwapPref()
                         }else{
                             btnWwbEth.visibility = View.GONE
                         }

                     }
                 }



             }

             // This is logged once the callbacks are registered, not after they have run.
             commonLib.appendLog(sdf.format(Date()).toString() +  " - " +"hideConvert loaded successfully")

         }catch (e: Exception) {
             // Any exception thrown while the callbacks are set up is logged and reported in a
             // dialog; exceptions thrown inside the callbacks are not caught here.
             commonLib.appendLog(sdf.format(Date()).toString() +  " - " + "Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + javaClass.simpleName + " " +  e.message)
             commonLib.showErrorDialog(context!!,"Error Occured","hideConvert loaded failed")
         }
    }

    /**
     * Returns false when the key has never been written.
     */
    private fun readSwapPref(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val restoredText = prefs.getBoolean("isSwapSubmitted", false)
        return restoredText
    }

    internal fun removeSwapPref() {

        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()

        // Only isSwapSubmitted is removed; other keys such as isLockupRun are kept.
        editor.remove("isSwapSubmitted")
        editor.apply()

    }

    /**
     * Returns false when the key is missing; writeLockupPref is called from hideConvert and sets
     * the state that this method reads.
     */
    internal fun readLockupPref(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val restoredText = prefs.getBoolean("isLockupRun", false)
        return restoredText
    }

    /**
     * Shows a long snackbar on the fragment's root RelativeLayout with a semi-transparent black
     * background.
     */
    private fun showSnackBar(mssg : String){

        val layout = view?.findViewById<View>(R.id.account) as RelativeLayout
        val snackbar = Snackbar.make(layout, mssg, Snackbar.LENGTH_LONG)
        val snackView = snackbar.view
        snackView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black_80_opacity))
        snackbar.show()
    }


    /**
     * Opens pinActivityChange with "changeFragment" set to "setting".
     */
    internal fun performChangePin() {
        val intent = Intent(context, pinActivityChange::class.java)
        intent.putExtra("changeFragment", "setting")
        startActivity(intent)
    }

    /**
     * Only results that match the gallery code and carry data are handled. The bitmap is decoded,
     * the file path is resolved, and the orientation is corrected from that file before display.
     * Any failure is logged and a "Failed" snackbar is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == gallery) {
            if (data != null) {
                val contentURI = data.data
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, contentURI)
                    val path = commonLib.getPath(contentURI!!,context!!)
                    val sourceFile = File(path)
                    val imageHolder = getView()!!.findViewById<View>(R.id.imageView4) as ImageView
                    imageHolder.setImageBitmap(commonLib.modifyOrientation(bitmap, sourceFile.toString()))
                    profileImagePath = sourceFile.toString().trim()
                    commonLib.appendLog(sdf.format(Date()).toString() +  " - " + "Successfully onActivityResult operation")
                } catch (e: Exception) {
                    commonLib.appendLog(sdf.format(Date()).toString() +  " - " + "Line " + Exception().stackTrace[0].lineNumber.toString() + " : " + javaClass.simpleName + " " +  e.message)
                    showSnackBar("Failed")

                }

            }
        }
    }


}
