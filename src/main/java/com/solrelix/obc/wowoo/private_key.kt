/*
 * Shows the private key and address of one wallet, picked by the string in coin_pk.holder, and
 * lets the user copy either one to the clipboard. onCreateView reads the "Les" key from
 * rud6().extra6 or the "Btc" key from rud2().extra2, and the address from readUserData(), then
 * wires four buttons. The copy handlers read the text back from the on-screen TextViews, show a
 * Snackbar and write a timestamped entry through CommonLibrary.appendLog. Both the Okay button and
 * the back arrow replace R.id.content with a new coin_pk and add the change to the back stack.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.PersistableBundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class private_key : Fragment() {
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null
    /**
     * The pattern yields year, month and day digits, an underscore, then hour, minute and second
     * digits; it prefixes every log entry written by the copy handlers.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    var commonLib= CommonLibrary()

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView: View = inflater.inflate(R.layout.private_key, container, false)

        (activity as WOWOO).hidebnv()

        // These ids come from the com.solrelix.obc.WOWOO R class, not the R of this package.
        val okaybtn: Button = rootView.findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay)
        val btnOnBackPress: ImageButton = rootView.findViewById(R.id.action_add)
        val copyKey: ImageButton = rootView.findViewById(R.id.btnCopyKey)
        val copyAddress: ImageButton = rootView.findViewById(R.id.btnCopyAddress)

        // holder is read once, when the view is built, so it must be set before this fragment is
        // shown.
        val name = coin_pk.holder
        val coinName: TextView = rootView.findViewById(R.id.coinName)
        val coinLogo: ImageView = rootView.findViewById(R.id.coinImage)

        val key: TextView = rootView.findViewById(com.solrelix.obc.WOWOO.R.id.privateKey)
        val address: TextView = rootView.findViewById(com.solrelix.obc.WOWOO.R.id.address)

        // Only "Les" and "Btc" load data; any other value shows placeholder text and leaves the
        // address as the layout defines it.
        when (name) {
            "Les" -> {
                coinName.text = "WWB / ETH / LFX / WWX"
                coinLogo.setImageResource(R.drawable.wowlithereum)
                val model = DataBaseHandler(this.context!!).rud6()
                val user: MutableList<UserData> = DataBaseHandler(this.context!!).readUserData()
                // Each pass overwrites the text, so the last row is shown; an empty list leaves
                // the layout's default text.
                for (cn in model) key.text = cn.extra6
                for (cn in user) address.text = cn.lesWalletAddress
                // The lists are cleared only after their values have been copied into the
                // TextViews.
                model.clear()
                user.clear()
            }
            "Btc" -> {
                coinName.text = "BTC"
                coinLogo.setImageResource(R.drawable.bitcoin_orange)
                val model = DataBaseHandler(this.context!!).rud2()
                val user: MutableList<UserData> = DataBaseHandler(this.context!!).readUserData()
                for (cn in model) key.text = cn.extra2
                for (cn in user) address.text = cn.btcWalletAddress
                model.clear()
                user.clear()
            }
            else -> {
                coinName.text = "Loading Coin..."
                key.text = "Loading private key..."

            }
        }

        okaybtn.setOnClickListener { backupPage() }
        copyKey.setOnClickListener { copyKey() }
        copyAddress.setOnClickListener { copyAddress() }
        btnOnBackPress.setOnClickListener { previousPage() }

        return rootView
    }

    /**
     * Makes a new coin_pk rather than popping the stack, so back from coin_pk returns to this
     * screen.
     */
    private fun backupPage() {
        val fragmentJob = coin_pk()
        val fm: FragmentManager = activity!!.supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        ft.replace(R.id.content, fragmentJob)
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * Puts whatever the privateKey TextView currently shows on the system clipboard, marked as
     * sensitive content.
     */
    private fun copyKey() {
        myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // requireView() and the !! calls inside the try throw if the view or context is gone; the
        // catch only logs, so no Snackbar appears.
        try {
            // This is the clip's description label, not its content.
            val data: String = "text"
            val copyData = requireView().findViewById<TextView>(R.id.privateKey)
            myClip = ClipData.newPlainText(data, copyData.text)
            // marked sensitive, so the system and keyboards show no preview of it
            myClip!!.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
            myClipboard!!.setPrimaryClip(myClip!!)

            val snackbar: Snackbar = Snackbar.make(
                requireView().findViewById(R.id.private_key_page),
                "Private Key copied!",
                Snackbar.LENGTH_SHORT
            )

            snackbar.view.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black_80_opacity))
            snackbar.show()
            commonLib.appendLog("" + sdf.format(Date()) + " - Private Key copied successfully")
        } catch (ex: Exception) {
            commonLib.appendLog("" + sdf.format(Date()) +" - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + ex.message)
        }
    }

    /**
     * Works like copyKey but reads R.id.address and sets no sensitive flag on the clip.
     */
    private fun copyAddress() {
        myClipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        try {
            val data: String = "text"
            val copyData = requireView().findViewById<TextView>(R.id.address)
            myClip = ClipData.newPlainText(data, copyData.text)
            myClipboard!!.setPrimaryClip(myClip!!)
            val snackbar: Snackbar = Snackbar.make(
                requireView().findViewById(R.id.private_key_page),
                "Address copied!",
                Snackbar.LENGTH_SHORT
            )

            snackbar.view.setBackgroundColor(ContextCompat.getColor(this.context!!, R.color.black_80_opacity))
            snackbar.show()
            commonLib.appendLog("" + sdf.format(Date()) + " - Address copied successfully")
        } catch (ex: Exception) {
            commonLib.appendLog("" + sdf.format(Date()) +" - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + ex.message)
        }
    }

    /**
     * Same steps as backupPage.
     */
    private fun previousPage() {
        val fragmentJob = coin_pk()
        val fm: FragmentManager = activity!!.supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        ft.replace(R.id.content, fragmentJob)
        ft.addToBackStack(null)
        ft.commit()
    }
}
