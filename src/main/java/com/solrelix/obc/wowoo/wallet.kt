/*
 * Shows a wallet screen that hides the action bar, runs the CommonLibrary checks for the stored
 * user, and sets up a tabbed ViewPager with dot indicators. It also wires two buttons that replace
 * the activity's content with the deposit or withdraw fragment. For one second after the view is
 * built, those buttons are disabled and the bottom navigation is hidden behind a loading overlay,
 * then a Handler restores them. Once the view exists, a background task reads each user row and
 * writes QR-code JPEGs of its LES and BTC wallet addresses into a WowooPortal folder on external
 * storage. An optional ARG_PARAMS string and an optional "id" argument change what the view shows.
 */
package com.solrelix.obc.wowoo

import android.app.Notification
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

import io.socket.client.Socket

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The host must be a WOWOO activity whose application is a SocketIO, because onCreateView casts
 * both without checking.
 */
class wallet : Fragment() {

    private lateinit var tab1: TabLayout
    private lateinit var viewPager2: ViewPager
    lateinit var builder: Notification.Builder
    /**
     * Stamps the start of every log line this class writes through commonLib.appendLog.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())!!
    /**
     * Assigned from the SocketIO application in onCreateView, and it is lateinit, so it cannot be
     * read before that.
     */
    private lateinit var socket: Socket
    companion object {
        const val ARG_PARAMS = "myObject"

        /**
         * Stores the string under ARG_PARAMS, and onCreateView later puts it in the coin-address
         * field of a withdraw layout; a fragment built with the plain constructor has no arguments
         * and skips that step.
         */
        fun newInstance(myObject: String): wallet {
            val fragment = wallet()
            val args = Bundle()
            args.putString(ARG_PARAMS, myObject)
            fragment.arguments = args
            return fragment
        }
    }
    var commonLib = CommonLibrary()
    /**
     * Set only when arguments exist, so reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myObject: String
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as AppCompatActivity).supportActionBar?.setTitle("Wallet")
        (activity as WOWOO).checkDowntime()
        val v = inflater.inflate(R.layout.wallet, container, false)
        val app = (activity as AppCompatActivity).application as SocketIO
        // Inflated with attachToRoot false, so it is not added to container here; only its
        // coin-address TextView is filled below.
        val withdraw = inflater.inflate(R.layout.withdraw, container, false)
        val dbh = DataBaseHandler(activity!!)
        (activity as WOWOO).showbnv()
        val userData = dbh.readUserData()
        val fragmentManager = childFragmentManager
        val adapter = walletTabAdapter(fragmentManager)
        socket = app.getmSocket()
        // sellerNoti takes the socket, so the socket must be assigned on the line before these
        // calls.
        commonLib.defaultCheckingSystem(app,userData,context!!, activity!!)
        commonLib.sellerNoti(dbh,userData,socket)

        if (arguments != null) {
            // The !! throws when a bundle exists but holds no ARG_PARAMS string, for example when
            // only "id" was supplied.
            myObject = requireArguments().getString(ARG_PARAMS)!!
            val coinAddress = withdraw.findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.txt_coin_address)
            coinAddress.setText(myObject)
        }
        val handler: Handler = Handler()

        val loadingIcon = v.findViewById<SpinKitView>(R.id.loading_icon)
        // loading_layout and navigation are looked up in the host activity, not in v, so the
        // activity's own layout must contain them.
        val loadingLayout = activity!!.findViewById<LinearLayout>(R.id.loading_layout)
        val bottomNavigationView = activity!!.findViewById<BottomNavigationView>(com.solrelix.obc.WOWOO.R.id.navigation)

        val walletTvDeposit = v.findViewById<LinearLayout>(R.id.receive)
        val walletTvSend = v.findViewById<LinearLayout>(R.id.send)

        //Disable bottom nav
        walletTvDeposit.setEnabled(false)
        walletTvSend.setEnabled(false)
        bottomNavigationView.setVisibility(View.GONE)
        bottomNavigationView.alpha = 0.2f
        //Show loading
        loadingIcon.setVisibility(View.VISIBLE)
        loadingLayout.setVisibility(View.VISIBLE)
        //After 1 second, loading will disable, bottom nav will enable

        handler.postDelayed(Runnable {
            walletTvDeposit.setEnabled(true)
            walletTvSend.setEnabled(true)
            bottomNavigationView.setVisibility(View.VISIBLE)
            bottomNavigationView.alpha = 1f
            loadingLayout.setVisibility(View.GONE)
            loadingIcon.setVisibility(View.GONE)
        },1000)

        // Receive opens deposit and send opens withdraw, and both replace R.id.content in the
        // activity's fragment manager.
        walletTvDeposit.setOnClickListener{
            swapFragment2(activity!!)
        }
        walletTvSend.setOnClickListener{
            swapFragment1(activity!!)
        }
        viewPager2 = v.findViewById(R.id.contain1)
        tab1 = v.findViewById(R.id.tabDots)
        // The adapter was built on childFragmentManager, so the tab pages are nested in this
        // fragment rather than in the activity.
        viewPager2.adapter = adapter
        tab1.setupWithViewPager(viewPager2)
        try {
            // getInt returns 0 when "id" is absent, which selects the first tab; requireArguments
            // throws IllegalStateException when no bundle was set, and the catch below logs that.
            var id = requireArguments().getInt("id")
            if(id.toString() != ""){
                viewPager2.currentItem = id
            }
            commonLib.appendLog(sdf.format(Date()).toString() + " - Get ID successfully")
        }catch (e:Exception){
            // Logs the timestamp, then the line of this catch block, taken from a new Exception
            // and not from e, then the class name and e's message.
            commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " "+ e.message)
        }

        return v
    }
    /**
     * Starts the QR task only after the view exists; the task runs off the main thread with its
     * own DataBaseHandler.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dbh = DataBaseHandler(activity!!)
        LoadingWallet(dbh).execute()
    }
    /**
     * addToBackStack lets Back return from withdraw to this wallet screen.
     */
    fun swapFragment1(activity: FragmentActivity){
        val fragment2 = withdraw()
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content, fragment2)
        transaction.addToBackStack(null)
        transaction.commit()
    }
    fun swapFragment2(activity: FragmentActivity){
        val fragment2 = deposit()
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content, fragment2)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Private and nested rather than inner, so it holds no reference to the fragment and reaches a
     * Context only through SocketIO.context6.
     */
    private class LoadingWallet(private val dbh: DataBaseHandler) : AsyncTask<Unit, Unit, Unit>(){
        /**
         * Whether or not LES.jpg and BTC.jpg already exist, each user row is encoded and saved
         * again; because the file names are fixed, with several rows the last row's codes are the
         * ones left on disk.
         */
        override fun doInBackground(vararg p0: Unit) {

            var file = File(Environment.getExternalStorageDirectory().toString() + "/WowooPortal", "LES.jpg")
            var file2 = File(Environment.getExternalStorageDirectory().toString() + "/WowooPortal", "BTC.jpg")
            if(file.exists() && file2.exists()){
                val userData = dbh.readUserData()
                for(data in userData){
                    var bitmap = TextToImageEncode(data.lesWalletAddress)
                    var bitmap2 = TextToImageEncode(data.btcWalletAddress)
                    saveImage(bitmap,"LES")
                    saveImage(bitmap2,"BTC")
                }
            }else{
                val userData = dbh.readUserData()
                for(data in userData){
                    var bitmap = TextToImageEncode(data.lesWalletAddress)
                    var bitmap2 = TextToImageEncode(data.btcWalletAddress)
                    saveImage(bitmap,"LES")
                    saveImage(bitmap2,"BTC")
                }
            }
        }
        /**
         * Returns the saved file's absolute path, or "" if writing fails with IOException. A null
         * bitmap, which TextToImageEncode returns for invalid input, also returns "".
         */
        fun saveImage(myBitmap: Bitmap?, name: String): String {
            val bytes = ByteArrayOutputStream()
            if (myBitmap == null) return ""
            // Compresses to JPEG at quality 90 in memory, so the file is opened only once the
            // bytes are ready.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
            // This is the same folder the background task checks; mkdirs also creates any missing
            // parent folders.
            val wallpaperDirectory = File(Environment.getExternalStorageDirectory().toString() + "/WowooPortal")
            if (!wallpaperDirectory.exists()) {
                Log.d("dirrrrrr", "" + wallpaperDirectory.mkdirs())
                wallpaperDirectory.mkdirs()
            }

            try {
                val f = File(wallpaperDirectory, "$name.jpg")
                // createNewFile does nothing if the file exists, and FileOutputStream then
                // truncates it, so the old image is replaced.
                f.createNewFile()
                val fo = FileOutputStream(f)
                fo.write(bytes.toByteArray())
                // Asks the media scanner to index the image so gallery apps can list it; this
                // needs SocketIO.context6 to be set.
                MediaScannerConnection.scanFile(SocketIO.context6, arrayOf(f.getPath()), arrayOf("image/jpeg"), null)
                fo.close()
                Log.d("TAG", "File Saved::--->" + f.getAbsolutePath())

                return f.getAbsolutePath()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

            return ""
        }
        @Throws(WriterException::class)
        fun TextToImageEncode(Value: String): Bitmap? {
            val bitMatrix: BitMatrix
            try {
                bitMatrix = MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    500, 500, null
                )
            } catch (Illegalargumentexception: IllegalArgumentException) {
                return null
            }
            val bitMatrixWidth = bitMatrix.width
            val bitMatrixHeight = bitMatrix.height
            // Pixels are stored row by row at index y * width + x; for example, module (3, 2) in a
            // 500-wide matrix lands at 1003.
            val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)
            for (y in 0 until bitMatrixHeight) {
                val offset = y * bitMatrixWidth
                for (x in 0 until bitMatrixWidth) {
                    pixels[offset + x] = if (bitMatrix.get(x, y))
                        // Both colors are read from resources once per pixel, which is 250,000
                        // lookups for a 500 by 500 matrix.
                        SocketIO.context6!!.resources.getColor(R.color.black)
                    else
                        SocketIO.context6!!.resources.getColor(R.color.white)
                }
            }
            val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444)
            // The stride argument is the gap in the array between rows; here it is 500, the
            // requested width.
            bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight)
            return bitmap
        }
    }
}
