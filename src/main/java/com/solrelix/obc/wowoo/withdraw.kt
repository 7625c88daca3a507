/*
 * Builds the send form inside WOWOO and wires it to helper listeners that receive this fragment
 * and call back into it for fee estimates, the insufficient-balance dialog and performSubmit.
 * onCreateView must run first: it takes the socket from the SocketIO application, hides the bottom
 * navigation and runs the default checks. onViewCreated then sets up the spinners and listeners.
 * The item listener and the submit listener share the fee and period lists through Ref holders, so
 * both work on the same lists. A scanned address reaches the form through the database and is
 * picked up in onResume.
 */
package com.solrelix.obc.wowoo

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.zxing.integration.android.IntentIntegrator

import io.socket.client.Socket

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref

/**
 * Send screen, opened from wallet: coin and fee spinners, the recipient address (typed or scanned)
 * and the amount. Submit hands the form to WithdrawSubmitListener, whose balance and address
 * checks end in pinWithdraw.
 */
class withdraw : Fragment() {

    /**
     * lateinit: set in onCreateView, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var socket: Socket
    var commonLib = CommonLibrary()
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /**
     * Prints at most ten fraction digits and drops trailing zeros, e.g. 1.50000 comes out as 1.5.
     */
    val df = DecimalFormat("#.##########")
    val ethFunction = ETHfunction()
    val btcFunction = BTCfunction()

    /**
     * Same order as the coin spinner: the send helpers read it by the selected position (0 WWB,
     * 1 BTC, 2 ETH, 3 LFX, 4 WWX).
     */
    val coinList = listOf("Wowbit", "Bitcoin", "Ethereum", "Lifex", "Wowoo Exchange")

    // Balances written by the balance callbacks of a send.
    var wwbBalance = ""
    var ethBalance = ""
    var lesBalance = ""
    var btcBalance = ""
    var wwxBalance = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be WOWOO with a SocketIO application; any other host fails here with
        // ClassCastException.
        val app = (activity as AppCompatActivity).application as SocketIO
        (activity as WOWOO).hidebnv()
        val dbh = DataBaseHandler(context!!)
        val userData = dbh.readUserData()
        val root = inflater.inflate(R.layout.withdraw, container, false)

        socket = app.getmSocket()
        commonLib.defaultCheckingSystem(app, userData, context!!, activity!!)
        commonLib.sellerNoti(dbh, userData, socket)

        root.findViewById<ImageButton>(R.id.action_add).setOnClickListener {
            backButtonListener()
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any failure while wiring is only logged, so the form can be left without some of its
        // listeners.
        try {
            val dbh = DataBaseHandler(context!!)
            val userData = dbh.readUserData()
            val spinnerCoin = view.findViewById<Spinner>(R.id.spinnerCoin)
            val spinnerFee = view.findViewById<Spinner>(R.id.spinnerTransFee)
            val txtCoinAddress = view.findViewById<EditText>(R.id.txt_coin_address)
            val txtCoinAmount = view.findViewById<EditText>(R.id.txt_coin_amount)

            // Filled per coin by WithdrawItemSelectedListener; the submit reads the same lists.
            val transFee = Ref.ObjectRef<List<String>>()
            // Placeholders that stand until a coin is picked.
            transFee.element = listOf("--Choose fee--")
            val transPeriod = Ref.ObjectRef<List<String>>()
            transPeriod.element = listOf("")
            // Starts empty; the item listener receives this holder together with the fee spinner.
            val adapterFeeSpinner = Ref.ObjectRef<feeSpinnerAdapter?>()

            // The icons are in coinList order, so both lists must keep the same length and order.
            spinnerCoin.adapter = walletSpinnerAdapter(
                context!!,
                intArrayOf(R.drawable.wowoo_circle, R.drawable.bitcoin_redcircle, R.drawable.ethereum_redcircle, R.drawable.lfx_red, R.drawable.wwxred),
                coinList
            )
            spinnerCoin.onItemSelectedListener = WithdrawItemSelectedListener(
                this, txtCoinAmount, spinnerCoin, coinList, userData, spinnerFee,
                view.findViewById(R.id.coin_balance), dbh, transFee, transPeriod, adapterFeeSpinner
            )
            txtCoinAmount.addTextChangedListener(AmountTextWatcher(this, view, view.findViewById(R.id.errorAmount)))
            view.findViewById<ImageButton>(R.id.scan).setOnClickListener {
                scanAddress()
            }
            // Gets the same transFee holder the item listener fills, so the fee list it reads
            // belongs to the coin chosen in the spinner.
            view.findViewById<Button>(R.id.btnSubmit).setOnClickListener(
                WithdrawSubmitListener(this, view, transFee, spinnerFee, userData, txtCoinAddress, txtCoinAmount, txtCoinAmount, spinnerCoin, dbh)
            )
            commonLib.appendLog("${sdf.format(Date())} - Successfully withdraw onViewCreated operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this::class.java.simpleName} ${e.message}")
        }
    }

    /**
     * A scan of the recipient comes back through WOWOO.onActivityResult, which stores it as cc5
     * row "1"; it is moved into the address field here and the row removed.
     */
    override fun onResume() {
        super.onResume()
        val dbh = DataBaseHandler(context!!)
        for (scan in dbh.readTXDataClient()) {
            if (scan.id == "1") {
                // onResume runs after onViewCreated, so the view exists here.
                view!!.findViewById<EditText>(R.id.txt_coin_address).setText(scan.st)
                dbh.deleteTXDataClient()
            }
        }
    }

    /**
     * Started from the activity, so the result goes to WOWOO.onActivityResult.
     */
    private fun scanAddress() {
        val integrator = IntentIntegrator(activity)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        integrator.setOrientationLocked(true)
        integrator.setCaptureActivity(CaptureActivityPortrait::class.java)
        integrator.initiateScan()
    }

    /**
     * Fee of an ERC-20 transfer (WWB, LFX, WWX) for a gas price in eth/gas: 37800 gas.
     */
    fun getEstimateFee(fee: String): BigDecimal {
        // Example: a gas price of 0.00000002 eth gives 0.00000002 × 37800 = 0.000756 ETH. Text
        // that is not a number, such as the fee placeholder, throws NumberFormatException.
        return BigDecimal(fee).multiply(BigDecimal.valueOf(37800))
    }

    /**
     * Fee of a plain ETH transfer for a gas price in eth/gas: 21000 gas.
     */
    fun getEstimateFeeETH(fee: String): BigDecimal {
        // Example: 0.00000002 eth per gas gives 0.00000002 × 21000 = 0.00042 ETH. Non-numeric text
        // throws NumberFormatException.
        return BigDecimal(fee).multiply(BigDecimal.valueOf(21000))
    }

    fun showDialog(msg: String) {
        // Posted to the UI thread so that listeners and socket callbacks running on other threads
        // can call it.
        activity!!.runOnUiThread {
            AlertDialog.Builder(requireActivity())
                .setTitle(Html.fromHtml("<b> Insufficient balance </b>"))
                .setMessage(msg)
                .setNegativeButton("Ok") { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    fun closeKeyboard() {
        try {
            // Uses the window token of the fragment's view; without a view the !! throws and the
            // failure is only logged.
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.hideSoftInputFromWindow(view!!.windowToken, 0)
            commonLib.appendLog("${sdf.format(Date())} - Successfully closeKeyboard operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    /**
     * Agree on a confirmation: the send goes on behind the PIN, so the form goes back to wallet.
     */
    fun performSubmit() {
        closeKeyboard()
        // Pops the top back-stack entry rather than adding a new wallet, unlike
        // backButtonListener.
        activity!!.supportFragmentManager.popBackStack()
    }

    private fun backButtonListener() {
        // The back arrow replaces the content with a new wallet fragment and pushes the change, so
        // each round trip adds one back-stack entry.
        val ft = activity!!.supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_in_right)
        ft.replace(R.id.content, wallet())
        ft.addToBackStack(null)
        ft.commit()
    }
}
