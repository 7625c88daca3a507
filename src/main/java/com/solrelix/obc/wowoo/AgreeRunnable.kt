/*
 * Runs one second after the seller agrees and settles the sale according to the buyer-online reply
 * held in result. When the buyer answered "online" and both addr and buyPrice are set, it splits
 * buyPrice into amount and coin code. It then gathers the seller's wallet fields from userData and
 * a stored value from the database helper, and hands the amount to a coin-specific send or confirm
 * path, with a balance check where one applies. Otherwise it fills the shared txList record as a
 * failed Sell, stores it and shows a red result dialog. Each dialog's Okay button goes through
 * DialogCloseListener, whose cancel fires the listener that reopens WOWOO on a chosen fragment.
 */
package com.solrelix.obc.wowoo

import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Built by AgreeClickListener with the same holder its buyer-online callback writes into, so run
 * only sees whatever reply arrived during that delay.
 */
class AgreeRunnable(
    private val owner: AgreeClickListener,
    private val result: Ref.ObjectRef<String>,
    private val notificationManager: NotificationManager
): Runnable {
    val outer get() = owner

    override fun run() {
        // Only the exact string "online" counts. An empty holder, meaning no reply came in time,
        // or any other reply goes to the buyer-left branch at the end.
        if(result.element == "online"){
            // Wallet fields sit in ObjectRef holders that start empty, so a coin code with no
            // matching branch leaves them as empty strings.
            var dkw = Ref.ObjectRef<String>()
            dkw.element=""
            // buyPrice holds the amount, one separator and a three-letter coin code
            val priceNum = owner.activity.buyPrice.substring(0,(owner.activity.buyPrice.length-4).coerceAtLeast(0)).trim()
            val priceStr = owner.activity.buyPrice.substring((owner.activity.buyPrice.length-3).coerceAtLeast(0)).trim()

            // sellAd is the activity's addr. It is passed to each coin path below and is checked
            // for emptiness before any of them runs.
            val sellAd = owner.activity.addr

            var dpa = Ref.ObjectRef<String>()
            dpa.element=""
            var btcDpa = Ref.ObjectRef<String>()
            btcDpa.element=""
            var btcDkw = Ref.ObjectRef<String>()
            btcDkw.element=""
            var dka6 = Ref.ObjectRef<String>()
            dka6.element=""
            var sellAddress = ""
            // Each userData entry overwrites the holders, so the last entry's wallet fields are
            // the ones used. BTC fills its own pair of holders, while LES and WWB both read the
            // LES wallet fields.
            for(i in owner.userData){
                when(priceStr){
                    "BTC"->{
                        btcDkw.element = i.btcWallet
                        btcDpa.element = i.btcWalletAddress
                    }
                    "LES"->{
                        dkw.element = i.lesWallet
                        dpa.element = i.lesWalletAddress
                    }
                    "ETH"-> {
                        dkw.element = i.ethWallet
                        dpa.element = i.ethWalletAddress
                    }
                    "WWB"-> {
                        dkw.element = i.lesWallet
                        dpa.element = i.lesWalletAddress
                    }
                }
            }
            // The same last-row-wins rule picks the stored value: BTC reads extra2 from rud2, and
            // every other code reads extra6 from rud6. An unknown code reads nothing, and dka6
            // stays empty.
            when(priceStr){
                "BTC"-> {
                    for (j in owner.activity.dbh.rud2()) {
                        dka6.element = j.extra2
                    }
                }
                "LES"-> {
                    for (j in owner.activity.dbh.rud6()) {
                        dka6.element = j.extra6
                    }
                }
                "ETH"-> {
                    for (j in owner.activity.dbh.rud6()) {
                        dka6.element = j.extra6
                    }
                }
                "WWB"-> {
                    for (j in owner.activity.dbh.rud6()) {
                        dka6.element = j.extra6
                    }
                }
            }

            // An empty addr or buyPrice skips every send and goes to the Seller Error record
            // below, which rebuilds the coin and amount from the room's stored data instead of
            // buyPrice.
            if(sellAd!= ""&&owner.activity.buyPrice!= ""){
                // A priceStr outside the four codes matches no branch, so nothing is sent,
                // recorded or shown for it.
                when(priceStr){
                    "BTC"->{
                        try {
                            // Each branch cancels the countdown again, although AgreeClickListener
                            // already stopped it before posting this runnable.
                            owner.countDownTimer.cancel()
                            val btcF = BTCfunction()
                            // The fee is one percent of the amount: selling 0.5 BTC gives 0.005.
                            val fee = (priceNum.toDouble() * 0.01)
                            // Quote characters are trimmed from the first balance entry before it
                            // is parsed. A balance below the sale amount shows a failure dialog;
                            // otherwise sendBTC runs.
                            btcF.getBalanceBTC(btcDkw.element, btcDpa.element, owner.activity.applicationContext!!) { balanceBTC ->
                                if(balanceBTC[0].trim('"').toDouble()<priceNum.toDouble()){
                                    val dialog = Dialog(owner.activity).apply {
                                        setContentView(R.layout.dialog_box)
                                        val img = findViewById(R.id.resultImage) as ImageView
                                        val tHStr = findViewById(R.id.result) as TextView
                                        val msgStr = findViewById(R.id.message) as TextView
                                        img.setImageResource(R.drawable.cancel2red)
                                        tHStr.text = "Transaction Failed!"
                                        msgStr.text = "Balance Not Enough"
                                        val dialogbtnOkay = findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                                        dialogbtnOkay.setOnClickListener(DialogCloseListener(this))
                                    }
                                    // DialogCloseListener cancels the dialog, so both pressing
                                    // Okay and a back press run this listener, which reopens WOWOO
                                    // on the sell fragment.
                                    dialog.setOnCancelListener(object :DialogInterface.OnCancelListener{
                                        override fun onCancel(p0: DialogInterface?) {
                                            val intent = Intent(owner.activity,WOWOO::class.java).putExtra("changeFragment","sell")
                                            owner.activity.startActivity(intent)
                                        }
                                    })
                                    dialog.show()
                                }else{
                                    // The amount, the one-percent fee, the seller's BTC address
                                    // and the stored extra2 value go to sendBTC, together with the
                                    // shared txList and the activity.
                                    btcF.sendBTC(sellAd, priceNum.toDouble(), fee, btcDpa.element, dka6.element, owner.txList, owner.activity)
                                }
                            }
                            // This line is written as soon as getBalanceBTC returns, whichever way
                            // the balance check goes, unless an exception reaches the catch.
                            owner.activity.commonLib.appendLog("${owner.activity.sdf.format(Date())} - Successfully BTC sell transaction in seller side")
                        }catch (e:Exception){
                            // The logged line number is that of the Exception created here in the
                            // catch, not where e was raised; e.message carries the cause.
                            owner.activity.commonLib.appendLog("${owner.activity.sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${owner.activity.javaClass.simpleName} ${e.message}")
                            owner.activity.commonLib.showErrorDialog(owner.activity.applicationContext!!, "Error Occured","BTC sell transaction in seller side failed")
                        }
                    }
                    "LES" ->{
                        try {
                            owner.countDownTimer.cancel()
                            // The LES path checks the WWB token balance of the activity's
                            // wwbWalletAddress. Below 1 it shows the service-fee dialog and sends
                            // the user home; otherwise SellWWBtoLes.confirm takes over with the
                            // amount as text.
                            owner.activity.ethFunction.getBalanceErc20(owner.activity.wwbWalletAddress, "WWB") { res ->
                                if(res[0].toDouble()<1) {
                                    val dialog2 = Dialog(owner.activity).apply {
                                        setContentView(R.layout.dialog_box)
                                        val img = findViewById(R.id.resultImage) as ImageView
                                        val tHStr = findViewById(R.id.result) as TextView
                                        val msgStr = findViewById(R.id.message) as TextView
                                        img.setImageResource(R.drawable.cancel2red)
                                        tHStr.text = "Error!"
                                        msgStr.text = "Your WWB was not enough for Service Fee!"
                                        val dialogbtnOkay = findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                                        dialogbtnOkay.setOnClickListener(DialogCloseListener(this))
                                        // Here the cancel listener is set inside apply, so Okay
                                        // (through DialogCloseListener) or a back press opens
                                        // WOWOO on home.
                                        setOnCancelListener(object : DialogInterface.OnCancelListener {
                                            override fun onCancel(p0: DialogInterface?) {
                                                val intent = Intent(owner.activity, WOWOO::class.java).apply {
                                                    putExtra("changeFragment", "home")
                                                }
                                                owner.activity.startActivity(intent)
                                            }
                                        })
                                    }
                                    dialog2.show()
                                }else{
                                    SellWWBtoLes().confirm(sellAd,priceNum,owner.userData,owner.txList, owner.countDownTimer, owner.activity)
                                }
                            }
                            owner.activity.commonLib.appendLog("${owner.activity.sdf.format(Date())} - Successfully LES sell transaction in seller side")
                        }catch (e:Exception){
                            owner.activity.commonLib.appendLog("${owner.activity.sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${owner.activity.javaClass.simpleName} ${e.message}")
                            owner.activity.commonLib.showErrorDialog(owner.activity.applicationContext!!, "Error Occured","LES sell transaction in seller side failed")
                        }
                    }
                    "ETH" ->{
                        try {
                            owner.countDownTimer.cancel()
                            val ethF = ETHfunction()
                            // Each argument is trimmed before use. dpa and dka6 come from the ETH
                            // wallet fields and rud6's extra6, and the fee passed is the
                            // activity's fee rather than the one-percent figure used for BTC.
                            ethF.createRawTransactionEth(sellAd.trim().toString(),priceNum.trim().toString(),dpa.element!!.trim().toString(),dka6.element!!.trim().toString(),owner.activity.fee) { txid ->
                                if(txid != "Critically low on processing power, try again later"){
                                    // Any reply other than the exact low-processing-power message
                                    // is treated as a transaction id and passed to
                                    // SellWWBtoETH.confirm with the WWB address.
                                    SellWWBtoETH().confirm(
                                        txid,
                                        owner.userData,
                                        owner.txList,
                                        owner.activity.wwbWalletAddress
                                    )
                                }else{
                                    // The failure record uses the seller's ETH address as sf, addr
                                    // as st and the amount parsed from buyPrice. It is then
                                    // stored, a SellConfirmation "no" event carrying the room is
                                    // emitted, and an error dialog is shown.
                                    owner.txList.sf = dpa.element
                                    owner.txList.st = sellAd
                                    owner.txList.ctype = "ETH"
                                    owner.txList.sv = priceNum
                                    owner.txList.timestamp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
                                    owner.txList.txstatus = "Failed"
                                    owner.txList.txtype = "Sell"
                                    owner.txList.txid="Seller Error"
                                    owner.txList.fee = owner.activity.fee
                                    owner.activity.dbh.insertTX(owner.txList)
                                    owner.activity.socket.emit("SellConfirmation", "no", owner.activity.room, "Seller error")
                                    owner.activity.commonLib.showErrorDialog(owner.activity.applicationContext!!, "Error Occured","ETH sell transaction in seller side failed")
                                }
                            }
                        }catch (e: Exception){
                            // Unlike the other branches, an exception here is only logged; no
                            // error dialog is shown.
                            owner.activity.commonLib.appendLog("${owner.activity.sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${owner.activity.javaClass.simpleName} ${e.message}")
                        }
                    }
                    "WWB"->{
                        try {
                            owner.countDownTimer.cancel()
                            // WWB uses the same WWB balance check as LES, with the threshold
                            // written as 1.0, and on success hands off to SellWWBtoWWB.confirm.
                            owner.activity.ethFunction.getBalanceErc20(owner.activity.wwbWalletAddress, "WWB") { res ->
                                if(res[0].toDouble()<1.0){
                                    val dialog2 = Dialog(owner.activity).apply {
                                        setContentView(R.layout.dialog_box)
                                        val img = findViewById(R.id.resultImage) as ImageView
                                        val tHStr = findViewById(R.id.result) as TextView
                                        val msgStr = findViewById(R.id.message) as TextView
                                        img.setImageResource(R.drawable.cancel2red)
                                        tHStr.text = "Error!"
                                        msgStr.text = "Your WWB was not enough for Service Fee!"
                                        val dialogbtnOkay = findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                                        dialogbtnOkay.setOnClickListener(DialogCloseListener(this))
                                        setOnCancelListener(object: DialogInterface.OnCancelListener {
                                            override fun onCancel(p0: DialogInterface?) {
                                                val intent = Intent(owner.activity,WOWOO::class.java).apply {
                                                    putExtra("changeFragment","home")
                                                }
                                                owner.activity.startActivity(intent)
                                            }
                                        })
                                    }
                                    dialog2.show()
                                }else{
                                    SellWWBtoWWB().confirm(sellAd, priceNum, owner.userData, owner.txList, owner.countDownTimer, owner.activity)
                                }
                            }
                            owner.activity.commonLib.appendLog("${owner.activity.sdf.format(Date())} - Successfully ETH sell transaction in seller side")
                        }catch (e:Exception){
                            owner.activity.commonLib.appendLog("${owner.activity.sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${owner.activity.javaClass.simpleName} ${e.message}")
                            owner.activity.commonLib.showErrorDialog(owner.activity.applicationContext!!, "Error Occured","ETH sell transaction in seller side failed")
                        }
                    }
                }

            }else{
                owner.countDownTimer.cancel()
                var purchaseCoin = ""
                var purchaseValue = ""
                // The last row that readData returns for this room supplies the coin name and
                // amount; with no rows, both stay empty.
                for(i in owner.activity.dbh.readData(owner.activity.room)){
                    purchaseCoin = i.sCoin
                    purchaseValue = i.sValue
                }
                val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
                for(i in owner.userData){
                    // purchaseCoin is turned from a full name into its code inside the loop. As a
                    // result, only the first userData entry matches a branch; later entries match
                    // none, and sellAddress keeps the first entry's address. Liberty and Wowbit
                    // both use the LES wallet address.
                    when(purchaseCoin){
                        "Bitcoin" ->{
                            sellAddress = i.btcWalletAddress
                            purchaseCoin = "BTC"
                        }
                        "Liberty" ->{
                            sellAddress = i.lesWalletAddress
                            purchaseCoin = "LES"
                        }
                        "Ethereum" -> {
                            sellAddress = i.ethWalletAddress
                            purchaseCoin = "ETH"
                        }
                        "Wowbit" -> {
                            sellAddress = i.lesWalletAddress
                            purchaseCoin = "WWB"
                        }
                    }
                }
                // sf takes the seller's own address, st takes the counterparty addr, and the txid
                // marks the seller as the failing side.
                owner.txList.sf = sellAddress
                owner.txList.st = sellAd
                owner.txList.ctype = purchaseCoin
                owner.txList.sv = purchaseValue
                owner.txList.timestamp = sdf.toString()
                owner.txList.txstatus = "Failed"
                owner.txList.txtype = "Sell"
                owner.txList.txid="Seller Error"
                owner.txList.fee = owner.activity.fee
                owner.activity.dbh.insertTX(owner.txList)
                // A SellConfirmation "no" event carrying the room and "Seller error" is emitted on
                // the activity's socket before the dialog is built.
                owner.activity.socket.emit("SellConfirmation", "no", owner.activity.room, "Seller error")
                val dialog = Dialog(owner.activity).apply {
                    setContentView(R.layout.dialog_box)
                    val img = findViewById(R.id.resultImage) as ImageView
                    val tHStr = findViewById(R.id.result) as TextView
                    val msgStr = findViewById(R.id.message) as TextView
                    img.setImageResource(R.drawable.cancel2red)
                    tHStr.text = "Transaction failed!"
                    msgStr.text = "Seller error"
                    val dialogbtnOkay = findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                    dialogbtnOkay.setOnClickListener(DialogCloseListener(this))
                }
                // Cancelling, which DialogCloseListener does on Okay, reopens WOWOO on the
                // transaction fragment.
                dialog.setOnCancelListener(object: DialogInterface.OnCancelListener {
                    override fun onCancel(p0: DialogInterface?) {
                        val intent = Intent(owner.activity, WOWOO::class.java)
                        intent.putExtra("changeFragment","transaction")
                        owner.activity.startActivity(intent)
                    }
                })
                owner.activity.dbh.insertTX(owner.txList)
                dialog.show()
            }
        }else{
            // The buyer did not answer "online" within the delay. The record is built as in the
            // Seller Error path, but with txid Buyer Error and st taken straight from addr.
            owner.countDownTimer.cancel()
            var purchaseCoin = ""
            var purchaseValue = ""
            var sellAddress = ""
            for(i in owner.activity.dbh.readData(owner.activity.room)){
                purchaseCoin = i.sCoin
                purchaseValue = i.sValue
            }
            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
            for(i in owner.userData){
                when(purchaseCoin){
                    "Bitcoin" ->{
                        sellAddress = i.btcWalletAddress
                        purchaseCoin = "BTC"
                    }
                    "Liberty" ->{
                        sellAddress = i.lesWalletAddress
                        purchaseCoin = "LES"
                    }
                    "Ethereum" -> {
                        sellAddress = i.ethWalletAddress
                        purchaseCoin = "ETH"
                    }
                    "Wowbit" -> {
                        sellAddress = i.lesWalletAddress
                        purchaseCoin = "WWB"
                    }
                }
            }
            owner.txList.sf = sellAddress
            owner.txList.st = owner.activity.addr
            owner.txList.ctype = purchaseCoin
            owner.txList.sv = purchaseValue
            owner.txList.timestamp = sdf.toString()
            owner.txList.txstatus = "Failed"
            owner.txList.txtype = "Sell"
            owner.txList.txid="Buyer Error"
            owner.txList.fee = owner.activity.fee
            // permission starts true and is replaced by calcTime for each earlier Sell record
            // whose st equals addr, so the last such record decides whether this failure is
            // stored. With no match, it is always stored.
            var permission = true
            for(i in owner.activity.dbh.readTXDataByType("Sell")){
                if(owner.activity.addr == i.st){
                    permission = owner.activity.calcTime(i.timestamp)
                }
            }
            if(permission){
                owner.activity.dbh.insertTX(owner.txList)
            }
            val dialog = Dialog(owner.activity).apply {
                setContentView(R.layout.dialog_box)
                val img = findViewById(R.id.resultImage) as ImageView
                val tHStr = findViewById(R.id.result) as TextView
                val msgStr = findViewById(R.id.message) as TextView
                img.setImageResource(R.drawable.cancel2red)
                tHStr.text = "Failed!"
                msgStr.text = owner.activity.getString(R.string.buyerLeftOutRoomText)
                val dialogbtnOkay = findViewById(com.solrelix.obc.WOWOO.R.id.btnOkay) as Button
                dialogbtnOkay.setOnClickListener(DialogCloseListener(this))
            }
            dialog.setOnCancelListener(object: DialogInterface.OnCancelListener {
                override fun onCancel(p0: DialogInterface?) {
                    val intent = Intent(owner.activity, WOWOO::class.java)
                    intent.putExtra("changeFragment","transaction")
                    owner.activity.startActivity(intent)
                }
            })
            dialog.show()
        }
        // Notification 1234 is cancelled again, as AgreeClickListener did before the delay. This
        // runs as soon as the chosen branch returns.
        notificationManager.cancel(1234)

    }

}
