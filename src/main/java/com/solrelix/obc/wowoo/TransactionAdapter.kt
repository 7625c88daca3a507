/*
 * Shows a list of coin transactions as RecyclerView cards, each with a signed amount, coin name,
 * status icon, relative time and a shortened transaction id. Tapping a card's detail area opens a
 * dialog with the full date, amount, fee and id, plus a copy-to-clipboard button. For LFX, ETH,
 * WWB and WWX payments whose fee string starts with "Waiting", a BackgroundTask asks ETHfunction
 * for the fee, then writes it into the list item and the database and posts it into the open
 * dialog. The adapter builds its DataBaseHandler from SocketIO.context6 when it is constructed, so
 * that context must be set before the adapter is created.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * tableList is read by position on every bind; BackgroundTask can change an item's fee in place,
 * so later binds and dialogs see the updated value.
 */
class TransactionAdapter (private val tableList: ArrayList<TXListDataTx>) : RecyclerView.Adapter<TransactionAdapter.ViewHolder>(){
    /**
     * Holds whichever card view was inflated last; the copy button takes its Context from here,
     * not from the tapped card.
     */
    private lateinit var v: View
    /**
     * Indexed by month number minus one when the dialog date is built, so month "03" gives index
     * 2, "March".
     */
    private var monthName =
        arrayOf("Jan", "Feb", "March", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec")
    private var sdfLog: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib: CommonLibrary = CommonLibrary()
    /**
     * The !! throws a NullPointerException during construction if SocketIO.context6 is still null.
     */
    val dbh = DataBaseHandler(SocketIO.context6!!)
    private var myClip: ClipData? = null
    private var myClipboard: ClipboardManager? = null


    /**
     * Every new card view is also stored in v, overwriting the previous one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        v = layoutInflater.inflate(R.layout.card_trans2, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return tableList.size
    }

    @SuppressLint("ResourceAsColor", "SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val s1:String
        var d1balance = ""
        val item = tableList[position]

        try{
            // Receive and Buy get a "+ " prefix, while Send, Withdraw, Send Fee and Sell get "- "
            // in red; any other type leaves labelAmount as this recycled holder last showed it.
            if (item.txtype == "Receive"){
                holder.labelAmount.setTextColor(Color.rgb(5, 143, 15))
                d1balance = item.sv
                // A non-numeric sv makes BigDecimal throw, which jumps to the catch; toPlainString
                // turns "1E-5" into "0.00001" before formatDisplay.
                val s1 = BigDecimal(d1balance).toPlainString()
                val strr = formatDisplay(s1)
                holder.labelAmount.text = "+ ".plus(strr)

            }else if(item.txtype == "Send" || item.txtype == "Withdraw" || item.txtype == "Send Fee") {
                holder.labelAmount.setTextColor(Color.RED)
                d1balance = item.sv
                val s1 = BigDecimal(d1balance).toPlainString()
                val strr = formatDisplay(s1)
                holder.labelAmount.text = "- ".plus(strr)
            }else if(item.txtype == "Sell"){
                holder.labelAmount.setTextColor(Color.RED)
                d1balance = item.sv
                val s1 = BigDecimal(d1balance).toPlainString()
                val strr = formatDisplay(s1)
                holder.labelAmount.text = "- ".plus(strr)
            }else if(item.txtype == "Buy"){
                holder.labelAmount.setTextColor(Color.rgb(5, 143, 15))
                d1balance = item.sv
                val s1 = BigDecimal(d1balance).toPlainString()
                val strr = formatDisplay(s1)
                holder.labelAmount.text = "+ ".plus(strr)
            }


            // On the card a "Send Fee" row reads as "Send"; the dialog still shows the raw txtype.
            s1 = if(item.txtype == "Send Fee"){
                "Send"
            }else{
                item.txtype
            }
            // Unlisted coin codes leave the coin label unchanged from the previous bind.
            if(item.ctype == "LFX"){
                holder.labelCoinType.text = s1.plus(" Lifex")
            }else if(item.ctype == "BTC"){
                holder.labelCoinType.text = s1.plus(" Bitcoin")
            }else if(item.ctype == "WWB"){
                holder.labelCoinType.text = s1.plus(" Wowbit")
            }else if(item.ctype == "ETH"){
                holder.labelCoinType.text = s1.plus(" Ethereum")
            }else if(item.ctype == "WWX"){
                holder.labelCoinType.text = s1.plus(" Wowoo Exchange")
            }else if(item.ctype == ""){
                holder.labelCoinType.text = s1.plus(" Unknown")
            }

            holder.status2.text = item.txstatus
            // Only the three known statuses change the icon; other statuses keep the holder's
            // previous image.
            if(holder.status2.text == "Pending"){
                holder.status.setImageResource(R.drawable.question2)
            }else if (holder.status2.text == "Success"){
                holder.status.setImageResource(R.drawable.tick2)
            }else if (holder.status2.text == "Failed"){
                holder.status.setImageResource(R.drawable.cancel1)
            }

            val timestamp = item.timestamp
            val simpleDataFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
            // The timestamp must match yyyy/MM/dd HH:mm:ss; otherwise parse throws and the rest of
            // the card is skipped.
            val test: Date? = simpleDataFormat.parse(timestamp)
            val trans = TimeAgoTrans()

            // Index 1 is the part after the first space, so the date label actually shows the
            // time, such as "14:07:09"; a timestamp without a space throws
            // IndexOutOfBoundsException.
            val endForm1: List<String> = timestamp.split(" ")
            holder.labelDate.text = endForm1[1]

            // Looks up the same time view that labelTime holds, and shows the parsed instant as a
            // relative age.
            holder.itemView.findViewById<TextView>(R.id.time).text = trans.getTimeAgo(test!!.time)

            // Ids longer than 50 characters are cut to their first 15; a 66-character hash becomes
            // 15 characters plus "...".
            if(item.txid.length > 50) {
                val char = item.txid.substring(0, 15)
                holder.labelAddress.text = "$char...   "
            }else{
                holder.labelAddress.text = item.txid
            }

            commonLib.appendLog(sdfLog.format(Date()).toString() + " - Successfully onBindViewHolder operation")
        } catch (e: Exception) {
            // The logged line number comes from the fresh Exception built on this line, not from
            // where e was thrown; e.message carries the cause.
            commonLib.appendLog(sdfLog.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber +" : "+ this::class.java.simpleName +" "+ e.message)
        }

        val btnNext = holder.itemView.findViewById<LinearLayout>(R.id.tx_detail)
        // Each tap builds a new Dialog from the card's own context.
        btnNext.setOnClickListener {
            try {
                val showDetailDialog = holder.itemView.context
                val dialog = Dialog(showDetailDialog)
                dialog.setContentView(R.layout.transaction_detail)

                val status2:TextView = dialog.findViewById(R.id.statusTxt)
                val status:ImageView = dialog.findViewById(R.id.imageView1)
                val date:TextView = dialog.findViewById(R.id.dateTxt)
                val time:TextView = dialog.findViewById(R.id.timeTxt)
                val type:TextView = dialog.findViewById(R.id.typeTxt)
                val value:TextView = dialog.findViewById(R.id.valueTxt)
                val valueH:TextView = dialog.findViewById(R.id.valueheadTxt)
                val transId:TextView = dialog.findViewById(R.id.txIdTxt)
                val copyBtn:ImageButton = dialog.findViewById(R.id.btn_copy_transaction1)
                val feeValue:TextView = dialog.findViewById(R.id.feeValue)
                val linearfee:LinearLayout = dialog.findViewById(R.id.linearFee)
                // After the loop, address is the btcWallet of the last user row, or empty when
                // there are none; it is used only for the BTC fee lookup.
                val readData:List<UserData> = dbh.readUserData()
                val btcFunction = BTCfunction()
                var address:String = ""
                for (user in readData){
                    address = user.btcWallet
                }

                status2.text = item.txstatus

                // The dialog uses its own icon set for the same three statuses.
                if(status2.text == "Pending"){
                    status.setImageResource(R.drawable.question2blue)
                }else if (status2.text == "Success"){
                    status.setImageResource(R.drawable.checkedred)
                }else if (status2.text == "Failed"){
                    status.setImageResource(R.drawable.cancel2)
                }

                val timestamp = item.timestamp
                val s1 = timestamp
                // For yyyy/MM/dd HH:mm:ss, builds is [yyyy, MM, "dd HH:mm:ss"] and splits[1] is
                // the time, so the date reads "dd Month yyyy".
                val builds = s1.split("/")
                val splits = s1.split(" ")
                // This inner try means a malformed timestamp leaves date and time blank without
                // aborting the dialog; a non-numeric month, or one outside 1 to 12, throws here.
                try{
                    val splits2 = builds[2].split(" ")
                    date.text = splits2[0].plus(" ").plus(monthName[builds[1].toInt() - 1]).plus(" ").plus(builds[0])
                    time.text = splits[1]
                    commonLib.appendLog(
                        sdfLog.format(Date())
                            .toString() + " - Successfully onBindViewHolder operation"
                    )
                } catch (e: Exception) {
                    commonLib.appendLog(sdfLog.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber +" : "+ this::class.java.simpleName +" "+ e.message)
                }

                // s12 is the coin-name suffix appended to the type line near the end.
                var s12 = ""
                if(item.ctype == "LFX"){
                    s12 = " Lifex"
                }else if(item.ctype == "WWX"){
                    s12 = " Wowoo Exchange"
                }else if(item.ctype == "BTC"){
                    s12 = " Bitcoin"
                }else if(item.ctype == "WWB"){
                    s12 = " Wowbit"
                }else if(item.ctype == "ETH"){
                    s12 = " Ethereum"
                }else if(item.ctype == ""){
                    s12 = " Unknown"
                }
                var txFee = ""
                var v1 = ""
                // Incoming types hide the fee row entirely.
                if(item.txtype == "Receive" || item.txtype == "Buy"){
                    valueH.text = "Amount Receive: "
                    value.setTextColor(Color.rgb(5, 143, 15))
                    linearfee.visibility = View.GONE
                }else if (item.txtype == "Send" || item.txtype == "Sell" || item.txtype == "Withdraw" || item.txtype == "Send Fee"){
                    val txfee:String = "from db".plus(item.fee)
                    println(txfee)
                    valueH.text = "Amount Pay: "
                    value.setTextColor(Color.RED)
                    // A fee containing a space has the form "<word> <value>"; only "Waiting" as
                    // the first word starts a BackgroundTask, which receives the second word as
                    // its value. For any other first word, the fee row's visibility is not changed
                    // here.
                    if(item.fee.contains(" ")) {
                        val split3 = item.fee.split(" ")
                        if(item.ctype == "LFX" && split3[0] == "Waiting") {
                            linearfee.visibility = View.GONE
                            // The task writes the fetched fee into this item and into the
                            // database, then shows it in feeValue with an " ETH" suffix.
                            val resultBack = BackgroundTask(
                                item,
                                split3[1],
                                feeValue,
                                dbh,
                                linearfee,
                                item.txtype,
                                holder.itemView.context
                            )
                            resultBack.execute()
                        }else if(item.ctype == "ETH" && split3[0] == "Waiting"){
                            linearfee.visibility = View.GONE
                            val resultBack = BackgroundTask(
                                item,
                                split3[1],
                                feeValue,
                                dbh,
                                linearfee,
                                item.txtype,
                                holder.itemView.context
                            )
                            resultBack.execute()
                        }else if(item.ctype == "WWB" && split3[0] == "Waiting"){
                            linearfee.visibility = View.GONE
                            val resultBack = BackgroundTask(
                                item,
                                split3[1],
                                feeValue,
                                dbh,
                                linearfee,
                                item.txtype,
                                holder.itemView.context
                            )
                            resultBack.execute()
                        } else if(item.ctype == "WWX" && split3[0] == "Waiting"){
                            linearfee.visibility = View.GONE
                            val resultBack = BackgroundTask(
                                item,
                                split3[1],
                                feeValue,
                                dbh,
                                linearfee,
                                item.txtype,
                                holder.itemView.context
                            )
                            resultBack.execute()
                        }
                    } else if(item.ctype == "BTC") {
                        if(status2.text == "Pending"){
                            linearfee.visibility = View.GONE
                        }else if(item.fee == ""){
                            val readData = dbh.readTXDataCoin("BTC")
                            for (coin in readData){
                                    btcFunction.getTxFee(address, coin.txid, dbh) { _ ->
                                    }
                                // Runs once per stored BTC row, so the fee row stays hidden when
                                // the database holds none.
                                linearfee.visibility = View.VISIBLE
                            }
                        }else{
                            linearfee.visibility = View.VISIBLE
                        }
                    }else{
                        linearfee.visibility = View.VISIBLE
                    }
                }
                // The value and fee text are set after any BackgroundTask is started; that task's
                // callback writes the fee text again later.
                if(item.ctype == "LFX") {
                    v1 = item.sv
                    value.text = BigDecimal(v1).toPlainString().plus(" LFX")

                    txFee = item.fee
                    // toBigDecimalOrNull turns a "Waiting ..." fee into zero, shown as "0 ETH";
                    // "0.000021000000000000001234" rounds at 18 places to "0.000021000000000000",
                    // and stripping the zeros gives "0.000021".
                    feeValue.text = (txFee.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(18, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().plus(
                        " ETH")

                }else if (item.ctype == "BTC") {
                    var fee = ""
                    // BTC amounts and fees go through commonLib's 8-decimal formatter instead of
                    // BigDecimal.
                    value.text = commonLib.formatCoinDisplay8Decimal(item.sv).plus("  BTC")
                    fee = item.fee
                    feeValue.text = commonLib.formatCoinDisplay8Decimal(fee).plus(" BTC")

                }else if (item.ctype == "WWB") {
                    v1 = item.sv
                    value.text = commonLib.wwbFormatCoinDisplay(v1).plus(" WWB")

                    txFee = item.fee
                    feeValue.text = (txFee.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(18, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().plus(
                        " ETH")

                }else if(item.ctype == "ETH"){
                    v1 = item.sv
                    value.text = BigDecimal(v1).toPlainString().plus(" ETH")

                    txFee = item.fee
                    feeValue.text = (txFee.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(18, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().plus(
                        " ETH")

                }else if(item.ctype == "WWX"){
                    v1 = item.sv
                    value.text = BigDecimal(v1).toPlainString().plus(" WWX")

                    txFee = item.fee
                    feeValue.text = (txFee.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(18, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().plus(
                        " ETH")

                }else if(item.ctype == ""){
                    // Rows with no coin code show the bare amount and a literal "0" fee.
                    v1 = item.sv
                    value.text = BigDecimal(v1).toPlainString().plus(" ")
                    feeValue.text = "0"
                }





                type.text = item.txtype + s12
                transId.text = item.txid

                val btnOk = dialog.findViewById<Button>(R.id.btnOkay)
                // Ids shorter than 60 characters hide the copy button, so a 64-character hash
                // keeps it and a short id does not.
                if (transId.length().toString().toInt() < 60){
                    copyBtn.visibility = View.GONE
                }
                btnOk.setOnClickListener {
                    dialog.cancel()
                }
                dialog.setOnCancelListener {
                    dialog.cancel()
                }
                dialog.show()

                // The Snackbar from the copy button is anchored to this layout inside the dialog.
                val parentLayout = dialog.findViewById<RelativeLayout>(R.id.tx_detail)

                copyBtn.setOnClickListener {
                    val context = v.context
                    myClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the full id shown in the dialog, not the shortened card text.
                    myClip = ClipData.newPlainText("label", transId.text)
                    myClipboard!!.setPrimaryClip(myClip!!)
                    val sb = Snackbar.make(parentLayout!!, "Transaction ID copied!", Snackbar.LENGTH_LONG)
                    val sbView = sb.view
                    sbView.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                    sb.show()
                }
                commonLib.appendLog(sdfLog.format(Date()).toString() + " - Successfully onBindViewHolder operation")

            } catch (e: Exception) {
                commonLib.appendLog(sdfLog.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber +" : "+ this::class.java.simpleName +" "+ e.message)
            }

        }
    }

    // Long fractions are cut to four decimals unless only zeros follow the fourth digit
    fun formatDisplay(res: String): String{
        // Prints up to 18 fraction digits with no trailing zeros, using the default locale's
        // separator.
        val df = DecimalFormat("0.##################")
        // The scan below starts at the fourth fractional digit (index 3) and skips zeros.
        val res1 = res.substringAfter(".")
        // Trace: "0.123456" finds '4' at index 3, so it returns "0.1235....   "; "0.12300" reaches
        // the end through zeros and returns "+0.123   "; "0.12" is short and returns "0.12   ".
        if (res1.length > 4) {
            var i = 3
            while (i < res1.length && res1[i] == '0'){
                i++
            }
            if (i != res1.length){
                val s1 = res.substring(0, res.length)
                // Locale.ENGLISH keeps '.' as the decimal point so the BigDecimal on the next line
                // can parse s2.
                val s2 = "%.4f".format(Locale.ENGLISH, BigDecimal(s1))
                return BigDecimal(s2).toPlainString().plus("....   ")
            }
            return "+".plus(df.format(res.toDouble()).toString()).plus("   ")
        }
        return df.format(res.toDouble()).toString().plus("   ")
    }

    /**
     * Looks up the card_trans2 views once per holder so binds do not repeat the searches.
     */
    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val labelTime: TextView = itemView.findViewById(R.id.time)
        val labelDate: TextView = itemView.findViewById(R.id.date)
        val labelCoinType: TextView = itemView.findViewById(R.id.coin)
        val labelAddress: TextView = itemView.findViewById(R.id.addressTrans)
        val labelAmount: TextView = itemView.findViewById(R.id.coin2)
        val status: ImageView = itemView.findViewById(R.id.status)
        val status2: TextView = itemView.findViewById(R.id.status2)

    }

    /**
     * Carries the list item, the second word of its "Waiting" fee string, the dialog's fee views,
     * the database handler, the transaction type and a Context.
     */
    private class BackgroundTask(var user: TXListDataTx, val value: String, @field:SuppressLint("StaticFieldLeak") var feeValue: TextView,
                                  val dbh: DataBaseHandler, @field:SuppressLint("StaticFieldLeak") val linearFee: LinearLayout, val txtype:String, var context: Context) : AsyncTask<Void, Void, String>() {

        var commonLib: CommonLibrary = CommonLibrary()
        var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val ethFunction:ETHfunction = ETHfunction()
        private var errMessage:String = ""

        /**
         * Starts the ETHfunction fee lookup and always returns an empty string; errMessage is set
         * only if the call throws before returning.
         */
        override fun doInBackground(vararg params: Void): String? {
            try {
                ethFunction.getTxFee(this.user.txid, value, context) { ethFee ->

                    if(ethFee != "null") {
                        var s1 = ""
                        if (txtype == "Sell" || txtype == "Send Fee") {
                            // The reply goes through Double and back to BigDecimal, so "2.1E-5"
                            // becomes 2.1E-5 and then "0.000021".
                            val ethFee = ethFee.toDouble()
                            s1 = BigDecimal(ethFee.toString()).toPlainString()

                            user.fee = s1
                        } else {
                            val ethFee = ethFee.toDouble()
                            s1 = BigDecimal(ethFee.toString()).toPlainString()

                            user.fee = s1
                        }
                        // Saves the fee against the item's id so that reopening the dialog reads
                        // it from item.fee.
                        dbh.updateTxFee(user.fee, user.id)
                        // The reply comes after onPostExecute, on another thread.
                        linearFee.post { feeValue.text = user.fee + " ETH"; linearFee.visibility = View.VISIBLE }
                    }
                }

                commonLib.appendLog(sdf.format(Date()).toString() + " - Successfully TransactionAdapter background operation")
            } catch (e: Exception) {
                commonLib.appendLog(sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber +" : "+ this::class.java.simpleName +" "+ e.message)
                errMessage = " TransactionAdapter background operation failed"
            }

            return ""
        }

        @SuppressLint("SetTextI18n")
        override fun onPostExecute(result: String) {
            if (errMessage != "") {
                commonLib.showErrorDialog(context, "Oops, something went wrong", errMessage)
            }

            try {
                // Shows whatever user.fee holds at this moment, followed by " ETH".
                feeValue.text = user.fee + " ETH"
            } catch (e: Exception) {
                commonLib.showErrorDialog(context, "Oops, something went wrong", "Background task operation fail")
            }
        }
    }
}
