/*
 * Shows a deposit screen where the user picks a coin from a spinner and sees that coin's wallet
 * address and a QR image read from external storage. onCreateView inflates the layout, takes the
 * shared socket from the application, runs the common startup checks and wires the top button to
 * the wallet screen. onViewCreated then builds the spinner, the copy-to-clipboard button and a
 * touch handler that hides the keyboard. It logs success or any exception through CommonLibrary.
 * Addresses come from the local user rows, which DataBaseHandler reads again each time a view is
 * created.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import io.socket.client.Socket

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class deposit : Fragment() {
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null
    private lateinit var socket: Socket
    /**
     * Timestamp prefix for every log entry; a time of 14:03:09 ends in _140309, and the year-first
     * pattern makes entries sort by time as plain text.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // These casts require the host activity to be WOWOO and the application to be SocketIO;
        // any other host throws ClassCastException here.
        val app = (activity as AppCompatActivity).application as SocketIO
        (activity as WOWOO).hidebnv()
        // The user rows are read here and again in onViewCreated, so each lifecycle step works on
        // its own list.
        val db = DataBaseHandler(this.context!!)
        var userDatabase = db.readUserData()

        val root: View = inflater.inflate(R.layout.deposit, container, false)

        // socket is lateinit, so it must be assigned before sellerNoti receives it below.
        socket = app.getmSocket()

        // Runs the shared startup checks with this activity and context; sellerNoti then takes the
        // database, the rows and the socket.
        commonLib.defaultCheckingSystem(app,userDatabase,this.context!!,this.activity!!)
        commonLib.sellerNoti(db, userDatabase, socket)

        // Tapping this button replaces the screen with the wallet fragment.
        root.findViewById<ImageButton>(R.id.action_add).setOnClickListener {
            backButtonListener()
        }
        return root
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var db = DataBaseHandler(this.context!!)
        var userDatabase = db.readUserData()
        var parentLayout = view.findViewById(R.id.lytdeposit) as RelativeLayout
        var imgBtnCopy = view.findViewById(R.id.btn_copy_address) as ImageButton
        val spn = view.findViewById(R.id.spinnerCoinDepo) as Spinner
        // Entries here and in spnImage are matched by index, so both arrays must keep the same
        // order and length for the adapter.
        var spnList = mutableListOf<String>("Wowbit","Bitcoin","Ethereum","Lifex","Wowoo Exchange")
        var spnImage = intArrayOf(R.drawable.wowoo_circle,
            R.drawable.bitcoin_redcircle,
            R.drawable.ethereum_redcircle,
            R.drawable.lfx_red,
            R.drawable.wwxred
            )

        val textView = view.findViewById(com.solrelix.obc.WOWOO.R.id.txt_coin_address) as TextView
        val customAdapter = walletSpinnerAdapter(this.context!!,spnImage,spnList)
        spn.adapter = customAdapter

        // The clipboard is fetched once per view and reused by every tap on the copy button.
        myClipboard  = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

        imgBtnCopy.setOnClickListener{
            try {
                // Copies whatever address the text view shows at tap time.
                val copyTo = textView.text
                myClip = ClipData.newPlainText("text", copyTo)
                myClipboard!!.setPrimaryClip(myClip!!)
                Snackbar.make(
                    view.findViewById(R.id.deposit),
                    "Address copied!",
                    Snackbar.LENGTH_SHORT
                ).apply {
                    this.view.setBackgroundColor(ContextCompat.getColor(this@deposit.context!!, R.color.black_80_opacity))
                }.show()
                commonLib.appendLog(
                    "${sdf.format(Date())} - Address address copied successfully"
                )
            } catch (e: Exception) {
                // Any failure skips the snackbar and the success entry and is written to the log
                // instead.
                commonLib.appendLog(
                    "${sdf.format(
                        Date()
                    )} - Line ${Exception().stackTrace[0].lineNumber} : ${this::class.java.simpleName} ${e.message}"
                )
            }
        }
        try {
            spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                // Android also calls this for the initial selection, so the first coin's address
                // appears without a tap.
                override fun onItemSelected(adapterView: AdapterView<*>, view2: View?, i: Int, l: Long) {
                    // The position read from the spinner is the same as i and indexes spnList, so
                    // the names matched below must equal the list entries exactly.
                    var spnItemSelected = "${spnList[spn.getSelectedItemPosition()]}"
                    val imageView = view.findViewById(R.id.qrcode1) as ImageView
                    val loadingView = view.findViewById<LinearLayout>(R.id.loadingqrcode)
                    loadingView.visibility = LinearLayout.INVISIBLE
                    // Every user row is visited, and each row overwrites the text and schedules
                    // its own image load. With several rows, the last row's address is the one
                    // that stays shown.
                    for (userData in userDatabase.listIterator()) {
                        when (spnItemSelected) {
                            "Wowbit" -> {
                                val address = userData.wwbWalletAddress
                                textView.text = ""
                                textView.text = address
                                loadingView.visibility = LinearLayout.VISIBLE
                                imageView.visibility = ImageView.INVISIBLE
                                // The loading view shows for 250 ms before the QR file is decoded
                                // on the main thread. If the file can't be decoded, decodeFile
                                // returns null and the image view is cleared.
                                Handler().postDelayed({
                                    imageView.visibility = ImageView.VISIBLE
                                    var myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/WowooPortal/LES.jpg")
                                    imageView.setImageBitmap(myBitmap)
                                    loadingView.visibility = LinearLayout.INVISIBLE

                                }, 250)
                            }
                            "Bitcoin" -> {
                                val address = userData.btcWalletAddress
                                textView.text = ""
                                textView.text = address
                                loadingView.visibility = LinearLayout.VISIBLE
                                imageView.visibility = ImageView.INVISIBLE
                                Handler().postDelayed({
                                    imageView.visibility = ImageView.VISIBLE
                                    var myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/WowooPortal/BTC.jpg")
                                    imageView.setImageBitmap(myBitmap)
                                    loadingView.visibility = LinearLayout.INVISIBLE

                                }, 250)

                            }
                            "Ethereum" -> {
                                val address = userData.ethWalletAddress
                                textView.text = ""
                                textView.text = address
                                loadingView.visibility = LinearLayout.VISIBLE
                                imageView.visibility = ImageView.INVISIBLE
                                Handler().postDelayed({
                                    imageView.visibility = ImageView.VISIBLE
                                    var myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/WowooPortal/LES.jpg")
                                    imageView.setImageBitmap(myBitmap)
                                    loadingView.visibility = LinearLayout.INVISIBLE

                                }, 250)
                            }
                            "Lifex", "Wowoo Exchange" -> {
                                val address = userData.lesWalletAddress
                                textView.text = ""
                                textView.text = address
                                loadingView.visibility = LinearLayout.VISIBLE
                                imageView.visibility = ImageView.INVISIBLE
                                Handler().postDelayed({
                                    imageView.visibility = ImageView.VISIBLE
                                    var myBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + "/WowooPortal/LES.jpg")
                                    imageView.setImageBitmap(myBitmap)
                                    loadingView.visibility = LinearLayout.INVISIBLE

                                }, 250)
                            }
                        }
                    }
                }
            }
            parentLayout.apply {
                // Returning true consumes every touch on the layout; only ACTION_DOWN hides the
                // keyboard.
                setOnTouchListener { _, motionEvent ->
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN -> commonLib.closeKeyboard(view, this@deposit.context!!)
                    }

                    true
                }
            }
            commonLib.appendLog(
                "${sdf.format(Date())} - Successfully deposit onViewCreated operation"
            )
        } catch (e: Exception) {
            commonLib.appendLog(
                "${sdf.format(
                    Date()
                )} - Line ${Exception().stackTrace[0].lineNumber} : ${this::class.java.simpleName} ${e.message}"
            )
        }
    }

    private fun backButtonListener() {
        val f3: Fragment = wallet()
        val ft = activity!!.supportFragmentManager.beginTransaction()
        // The first animator plays on the entering fragment and the second on the leaving one.
        ft.setCustomAnimations(
            R.animator.slide_out_left,
            R.animator.slide_in_right
        )
        // replace swaps whatever fragment sits in R.id.content, and addToBackStack lets Back
        // return to this deposit screen.
        ft.replace(R.id.content,f3)
        ft.addToBackStack(null)
        ft.commit()
    }

    companion object {
        const val QRcodeWidth = 800
    }
}
