package com.solrelix.obc.wowoo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.onesignal.OneSignal
import io.socket.client.Socket
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Helpers shared by every screen: the day's log, formatting, dialogs, local database records,
 * account navigation, the wallet service requests and the socket checks each screen starts with.
 */
class CommonLibrary {
    private val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    /** Transaction rows are dated in the form TransactionAdapter parses. */
    private val txDate = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())

    interface VolleyCallbackVersion {
        fun onSuccessResponseVersion(result: String)
    }

    // ---------------------------------------------------------------- local helpers

    /** Appends a line to today's log, the file the problem report (sendEmail) attaches. */
    fun appendLog(text: String) {
        try {
            val dir = File(LOG_DIR)
            dir.mkdirs()
            File(dir, SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()) + "_log.lg").appendText(text + "\n")
        } catch (e: Exception) {
            println(text)
        }
    }

    /** The project's error line: time, the line that caught it, class and message. */
    private fun logError(ex: Exception) =
        appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[1].lineNumber} : ${javaClass.simpleName} ${ex.message}")

    fun getSha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    fun rand(min: Int, max: Int): Int = (min..max).random()

    fun randomInRange(min: Int, max: Int): Int = rand(min, max)

    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Unix seconds to readable local times. */
    fun timeConverter(start: Long, end: Long, callback: (String, String) -> Unit) {
        val f = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault())
        callback(f.format(Date(start * 1000)), f.format(Date(end * 1000)))
    }

    fun formatCoinDisplay(value: String): String = format(value, 18)

    fun formatCoinDisplay8Decimal(value: String): String = format(value, 8)

    fun wwbFormatCoinDisplay(value: String): String = format(value, 6)

    fun btcFormatCoinDisplay(value: String): String = format(value, 8)

    /** Cut (never rounded up) to the coin's decimals, as plain text; text that is no number shows as 0. */
    private fun format(value: String, decimals: Int): String =
        (value.trim().toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(decimals, RoundingMode.DOWN).stripTrailingZeros().toPlainString()

    fun closeKeyboard(view: View, context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Turns a photo upright by its EXIF orientation. */
    fun modifyOrientation(bitmap: Bitmap, path: String): Bitmap {
        val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
    }

    /** File path behind a content uri picked from the gallery or the camera. */
    fun getPath(uri: Uri, context: Context): String {
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))?.let { path -> return path }
        }
        return uri.path ?: ""
    }

    fun copyFile(from: File, to: File) {
        from.copyTo(to, true)
    }

    /** Shrinks a large photo in place (sampled down and saved as JPEG); null when it cannot be read. */
    fun saveBitmapToFile(file: File): File? {
        return try {
            val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = 4 }) ?: return null
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 75, it) }
            file
        } catch (e: Exception) {
            logError(e)
            null
        }
    }

    fun showSnackbar(message: String, view: View, context: Context) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    /** A dialog where the context is an activity, a toast otherwise; posted to the main thread. */
    fun showErrorDialog(context: Context, title: String, message: String) {
        Handler(Looper.getMainLooper()).post {
            if (context is Activity) AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show()
            else Toast.makeText(context, "$title\n$message", Toast.LENGTH_LONG).show()
        }
    }

    /** Shows the coin of an "<amount> <TICKER>" text. */
    fun iconSuccess(coin: String, icon: ImageView) {
        icon.setImageResource(when (coinOf(coin)) {
            "BTC" -> R.drawable.bitcoin_redcircle
            "ETH" -> R.drawable.ethereum_redcircle
            "WWB" -> R.drawable.wowoo_logo50px
            "WWX" -> R.drawable.wwxred
            else -> R.drawable.liberty_redcircle
        })
    }

    /** After a service charge was broadcast (scTxid is its hash): records the charge and opens the transactions. */
    fun transactionFailed(coin: String, to: String, scTxid: String, sdf: SimpleDateFormat, wallet: String, dbh: DataBaseHandler, activity: Activity) {
        dbh.insertTX(TXListDataTx("", to, wallet, "0", scTxid, coin, "Send Fee", "", "Pending", sdf.format(Date())))
        activity.startActivity(Intent(activity, WOWOO::class.java).putExtra("changeFragment", "transaction"))
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return info != null && info.isConnected
    }

    /** Asks for storage, read first then write (PermissionsResultTask reads them in that order). */
    fun allowPermission(context: Context, activity: Activity) {
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (perms.any { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED })
            ActivityCompat.requestPermissions(activity, perms, 1)
    }

    /** A lockup that failed on the server is no longer running. */
    fun writeLockupPref(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isLockupRun", false).apply()
    }

    /** Writes the profile backup <name>.wowoodex (the encrypted user row), mails it to the user and tells the user. */
    fun showBackupDialog(activity: Activity, context: Context) {
        try {
            val user = DataBaseHandler(context).readUserData().lastOrNull() ?: return
            File(LOG_DIR).mkdirs()
            File(LOG_DIR, user.name + ".wowoodex").writeText(e.enDat(Gson().toJson(user)))
            sendEmailBackup(user.email, "Wowoo Portal profile backup", user.name).execute()
            activity.runOnUiThread(BackupDialogRunnable(activity))
        } catch (ex: Exception) {
            logError(ex)
        }
    }

    // ---------------------------------------------------------------- database

    fun insertData(list: List<ExchangeListData>): ArrayList<ExchangeListData> = ArrayList(list)

    /** The buyer's record of the coins the seller sent. */
    fun insertTXBuy(context: Context, coinToReceive: String, txId: String, sellerAddr: String, userData: List<UserData>, dbh: DataBaseHandler) {
        val coin = coinOf(coinToReceive)
        dbh.insertTX(TXListDataTx("", ownAddress(userData, coin), sellerAddr, amountOf(coinToReceive), txId, coin, "Buy", "0", "Pending", txDate.format(Date())))
    }

    /** The buyer's payment to the seller; a result with a space is an error text, not a hash. */
    fun insertTXWD(context: Context, coinToPay: String, addr: String, result: String, buyerAddr: String, feeHalf: String, dbh: DataBaseHandler) {
        dbh.insertTX(TXListDataTx("", addr, buyerAddr, amountOf(coinToPay), result, coinOf(coinToPay), "Withdraw", feeHalf,
            if (result.contains(" ")) "Failed" else "Pending", txDate.format(Date())))
    }

    /** The buyer's deposit into escrow, announced to the seller by DepoStatus. */
    fun insertDepositTx(context: Context, txid: String, amount: String, buyer: String, userData: List<UserData>, dbh: DataBaseHandler) {
        val coin = coinOf(amount)
        dbh.insertTX(TXListDataTx("", ownAddress(userData, coin), buyer, amountOf(amount), txid, coin, "Receive", "0", "Pending", txDate.format(Date())))
        checkDuplicate(dbh, txid)
    }

    /** Keeps the first stored row of a transaction id and deletes the others. */
    fun checkDuplicate(dbh: DataBaseHandler, txid: String) {
        dbh.readTXDataByTXid(txid).drop(1).forEach { dbh.deleteDataTXById(it.id) }
    }

    /** The order book is sent again by the server on every start. */
    fun clearExchangeData(dbh: DataBaseHandler) {
        dbh.deleteData()
    }

    /** A service charge that could not be sent: reported to the server and kept as a failed record. */
    fun pushFailedTXData(coin: String, to: String, amount: String, wallet: String, scTxid: String, fee: String, dbh: DataBaseHandler, sdf: SimpleDateFormat) {
        dbh.insertTX(TXListDataTx("", to, wallet, amount, scTxid, coin, "Send Fee", fee, "Failed", sdf.format(Date())))
        post("failedTx", hashMapOf("coin" to coin, "to" to to, "amount" to amount, "wallet" to wallet, "scTxid" to scTxid, "fee" to fee),
            AppVersionCallback(Ref.ObjectRef()) { appendLog("${this.sdf.format(Date())} - failedTx $scTxid: $it") })
    }

    /** Own orders just published: stored at once, before the server sends the order book back. */
    fun insertLocal(context: Context, list: List<ExchangeListData>, userData: List<UserData>, socket: Socket, dbh: DataBaseHandler) {
        list.forEach { dbh.insertData(it) }
    }

    /** "<amount> <TICKER>" texts (coinToPay, coinToReceive, the escrow amount). */
    private fun amountOf(coinText: String) = coinText.trim().substringBefore(" ")

    private fun coinOf(coinText: String) = coinText.trim().substringAfterLast(" ", "")

    private fun ownAddress(userData: List<UserData>, coin: String): String {
        val user = userData.lastOrNull() ?: return ""
        return when (coin) {
            "BTC" -> user.btcWalletAddress
            "WWB" -> user.wwbWalletAddress
            "WWX" -> user.wwxWalletAddress
            "ETH" -> user.ethWalletAddress
            else -> user.lesWalletAddress
        }
    }

    // ---------------------------------------------------------------- navigation (account rows)

    private fun open(activity: FragmentActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit()
    }

    fun swapFragment1(activity: FragmentActivity) = open(activity, About())

    fun swapFragment2(activity: FragmentActivity) = open(activity, faq.newInstance())

    fun swapFragment3(activity: FragmentActivity) = open(activity, reportBuy1.newInstance())

    fun swapFragment4(activity: FragmentActivity) = open(activity, editprofile.newInstance())

    fun swapFragment5(activity: FragmentActivity) = open(activity, Version())

    fun swapFragment6(activity: FragmentActivity) = open(activity, Backup.newInstance())

    fun swapFragment7(activity: FragmentActivity, context: Context) = open(activity, tutorial_app())

    fun swapFragment8(activity: FragmentActivity) = open(activity, campaign_fee.newInstance())

    /** Gas claim result: the claimed transaction id, or the reason nothing was claimed. */
    fun swapFragment8(context: Context, message: String, success: Boolean) {
        if (success) showErrorDialog(context, "Gas claimed", "Transaction ID: $message") else showErrorDialog(context, "Claim Gas", message)
    }

    fun swapFragment9(activity: FragmentActivity) = open(activity, ExWowbitEth.newInstance())

    fun swapFragment10(activity: FragmentActivity, status: String) = open(activity, pending_wwbeth.newInstance(status))

    fun swapFragmentDeleteAccount(activity: FragmentActivity) = open(activity, DeleteAccount())

    // ---------------------------------------------------------------- server

    private fun request(path: String) = client.newCall(Request.Builder().url(BASE + path).build())

    /** GET on the wallet service, answered to the given parser. */
    private fun get(path: String, callback: Callback): Call = request(path).also { it.enqueue(guarded(callback)) }

    private fun post(path: String, form: HashMap<String, String>, callback: Callback): Call = OkHttpRequest().POST(BASE + path, form, guarded(callback))

    /**
     * Logs a reply that the parser can't read, or a failure that its handler can't, as getNow does,
     * instead of letting it end the app.
     */
    fun guarded(callback: Callback) = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            try {
                callback.onFailure(call, e)
            } catch (ex: Exception) {
                logError(ex)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                callback.onResponse(call, response)
            } catch (ex: Exception) {
                logError(ex)
            }
        }
    }

    /** Runs a GET on the calling (background) thread and hands the response to the parser. */
    private fun getNow(path: String, callback: Callback) {
        val call = request(path)
        try {
            callback.onResponse(call, call.execute())
        } catch (ex: Exception) {
            logError(ex)
        }
    }

    private fun versionName(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun appVersion(version: String, context: Context, callback: (String) -> Unit) {
        get("appVersion?version=$version", AppVersionCallback(Ref.ObjectRef(), callback))
    }

    fun checkVersion(context: Context, fm: FragmentManager, callback: VolleyCallbackVersion) {
        get("checkVersion?version=${versionName(context)}", AppVersionCallback(Ref.ObjectRef(), callback::onSuccessResponseVersion))
    }

    /** Shows the maintenance screen (which ends the app) while the server is down. */
    fun checkDowntime(context: Context, fm: FragmentManager) {
        get("downtime", GetDowntimeCallback(this, DowntimeCallback(fm)))
    }

    /** The service charge, in percent of the price. */
    fun serviceCharge(context: Context, callback: (String) -> Unit) {
        get("serviceCharge", ServiceChargeCallback(Ref.ObjectRef(), callback))
    }

    fun getEthSCAddr(context: Context, callback: (String) -> Unit) {
        get("scAddress", GetEthScAddrCallback(callback))
    }

    fun fetchCoinPriceAPI(coin: String, qty: String, callback: (String, String, String) -> Unit) {
        get("coinPrice?coin=$coin&qty=$qty", CoinPriceApiCallback(Ref.ObjectRef(), callback))
    }

    fun fetchJsonBitcoinChart(days: Int, callback: (List<HistoryChart>) -> Unit) {
        get("chart/btc?days=$days", BitcoinChartCallback(Ref.ObjectRef(), callback))
    }

    fun fetchJsonEthereumChart(days: Int, callback: (List<HistoryChart>) -> Unit) {
        get("chart/eth?days=$days", EthereumChartCallback(Ref.ObjectRef(), callback))
    }

    /** LFX's history; the list is handed over on the main thread, as priceles draws in its callback. */
    fun fetchJsonLifexChart(days: Int, callback: (List<HistoryChart>) -> Unit) {
        get("chart/lfx?days=$days", EthereumChartCallback(Ref.ObjectRef()) { Handler(Looper.getMainLooper()).post { callback(it) } })
    }

    fun fetchJsonWowbitChart(hours: Int, callback: (List<HistoryChart>) -> Unit): Call =
        get("chart/wwb?hours=$hours", FetchJsonWowbitChartCallback(Ref.ObjectRef(), callback))

    /** Records the price of a finished trade; the server answers "true". */
    fun insertCurrentPrice(coinToPay: String, coinToReceive: String, coin: String, callback: (String) -> Unit) {
        post("insertCurrentPrice", hashMapOf("coinToPay" to coinToPay, "coinToReceive" to coinToReceive, "coin" to coin),
            InsertCurrentPriceCallback(Ref.ObjectRef(), callback))
    }

    fun faqGeneral(context: Context, callback: (String) -> Unit) {
        get("faqGeneral", FaqGeneralCallback(Ref.ObjectRef(), callback))
    }

    fun faqWallet(callback: (String) -> Unit) {
        get("faqWallet", FaqWalletCallback(Ref.ObjectRef(), callback))
    }

    /** State of the WWB NEP-5 to ERC-20 swap request of an address. */
    fun getConvertAsset(context: Context, address: String, callback: (String, String, String, String) -> Unit) {
        get("convertAsset?address=$address", GetConvertAssetCallback(Ref.ObjectRef(), callback))
    }

    fun updatePlayerIdOneSignal(context: Context, address: String, playerId: String, callback: (String) -> Unit) {
        post("playerId", hashMapOf("address" to address, "playerId" to playerId), PlayerIdCallback(Ref.ObjectRef(), callback))
    }

    /** The OneSignal player id of this device, "" until OneSignal has one. */
    fun getPlayerId(): String {
        val id = Ref.ObjectRef<String?>()
        id.element = ""
        OneSignal.idsAvailable(PlayerIdHandler(id))
        return id.element ?: ""
    }

    fun updateLockup(context: Context, playerId: String, address: String, key: String, amount: String, months: String, callback: (Boolean) -> Unit) {
        post("lockup", hashMapOf("playerId" to playerId, "address" to address, "key" to key, "amount" to amount, "months" to months),
            LockupCallback(Ref.ObjectRef(), callback))
    }

    fun getLockupStatus(address: String, context: Context, callback: (String, String, String, String, String) -> Unit) {
        get("lockupStatus?address=$address", GetLockupStatusCallback(Ref.ObjectRef(), callback))
    }

    fun endLockupFunction(address: String, context: Context, callback: (String, String) -> Unit) {
        post("endLockup", hashMapOf("address" to address), EndLockupCallback(Ref.ObjectRef(), callback))
    }

    /** The address the buyer pays the seller at, kept by the server for the user. */
    fun getHashereumAddress(context: Context, userData: List<UserData>, callback: (String) -> Unit) {
        get("hashereumAddress?uid=${userData.lastOrNull()?.uid ?: ""}", AppVersionCallback(Ref.ObjectRef(), callback))
    }

    /**
     * Sends the BTC service charge (the serviceCharge percent of the sale price) from the seller's
     * wallet to the charge address and waits for it:
     * "BTC_<price>/<charge address or error>/<wallet>/<txid, " Failed" or "Failed to receive data">".
     */
    fun serviceChargeTransfer(price: String, scEthAddr: String, coin: String, walletAddr: String, txid: String, feeHalf: String, passkey: String): String {
        val ctx = SocketIO.context6!!
        val btc = BTCfunction()
        val wallet = DataBaseHandler(ctx).readUserData().lastOrNull()?.btcWallet ?: ""
        val charge = BigDecimal(price).multiply(BigDecimal(await { serviceCharge(ctx, it) } ?: "0")).movePointLeft(2).setScale(8, RoundingMode.FLOOR).toPlainString()
        val raw = await { btc.createRawTransactionBtc(ctx, wallet, walletAddr, scEthAddr, charge, passkey, BigDecimal(feeHalf), it) }
        val result = when {
            raw == null -> "$scEthAddr/$walletAddr/Failed to receive data"
            raw.contains(" ") || raw.length < 50 -> "$raw/$walletAddr/ Failed"
            else -> {
                val decoded = await { btc.validateRawTransactionBtc(ctx, raw, it) }
                val txId = if (decoded == null || decoded.contains(" ")) null else JSONObject(decoded).let { it.toJSONArray(it.names())!!.getString(0) }
                val sent = txId?.let { id -> await { cb -> btc.broadcastRawTransactionBtc(ctx, raw, id) { cb(it[1]) } } }
                if (sent == null) "$scEthAddr/$walletAddr/Failed to receive data"
                else if (sent.contains(" ")) "$sent/$walletAddr/ Failed" else "$scEthAddr/$walletAddr/$sent"
            }
        }
        return "${coin}_$price/$result"
    }

    /** The same for an ERC-20 token charge, to receiveAddr: "<price>/<address or error>/<wallet>/<txid or " Failed">". */
    fun serviceChargeTransferShiba(receiveAddr: String, price: String, walletAddr: String, coin: String, feeHalf: String, passkey: String): String {
        val eth = ETHfunction()
        val raw = await { eth.createRawTransactionErc20(receiveAddr, price, walletAddr, passkey, feeHalf, coin, it) }
            ?: return "$price/$receiveAddr/$walletAddr/Failed to receive data"
        if (raw.contains(" ")) return "$price/$raw/$walletAddr/ Failed"
        val sent = await { eth.broadcastRawTransaction(raw, it) } ?: return "$price/$receiveAddr/$walletAddr/Failed to receive data"
        return if (sent.contains(" ")) "$price/$sent/$walletAddr/ Failed" else "$price/$receiveAddr/$walletAddr/$sent"
    }

    /** Waits up to a minute for an asynchronous wallet call; null when no answer came. */
    private fun await(call: ((String) -> Unit) -> Unit): String? {
        val latch = CountDownLatch(1)
        var answer: String? = null
        call { answer = it; latch.countDown() }
        latch.await(60, TimeUnit.SECONDS)
        return answer
    }

    // ---------------------------------------------------------------- socket

    /** Registers the seller's listeners on the main socket (once each), while WOWOO is the host. */
    fun sellerNoti(dbh: DataBaseHandler, userData: List<UserData>, socket: Socket) {
        socket.off("Seller").on("Seller", SellerNotiListener(socket))
        val wowoo = dbh.context as? WOWOO ?: return
        socket.off("sellerNoti").on("sellerNoti", SellerNotificationListener(wowoo))
        socket.off("DepoStatus").on("DepoStatus", DepositStatusListener(wowoo, userData))
    }

    /** Stores the order book the server sends on "insertingWowoo" (a JSON array of orders) in place of the old one. */
    fun insert(payload: String, userData: List<UserData>, socket: Socket, dbh: DataBaseHandler) {
        try {
            val orders = Gson().fromJson(payload, Array<ExchangeListData>::class.java)
            dbh.deleteData()
            orders.forEach { dbh.insertData(it) }
        } catch (ex: Exception) {
            logError(ex)
        }
    }

    fun defaultCheckingSystem(app: SocketIO, userData: List<UserData>, context: Context, activity: Activity) =
        check(context, activity, backgroundTaskSocketIO(app.getmSocket(), userData, context))

    fun defaultCheckingSystemDouble(app: SocketIO, userData: List<UserData>, context: Context, activity: Activity) =
        check(context, activity, backgroundTaskSocketIODouble(app.getmSocket(), app.getnSocket(), userData, context))

    /** Refreshes the fee table. */
    fun defaultCheckingfeeDD(app: SocketIO, userData: List<UserData>, context: Context, activity: Activity) {
        BackgroundTXFeeProcess(context, DataBaseHandler(context), TXFee(), client).execute()
    }

    /** Network, socket handshake and version: what every screen checks when it opens. */
    private fun check(context: Context, activity: Activity, socketTask: AsyncTask<Void, Void, String>) {
        try {
            if (!isNetworkAvailable(context)) showErrorDialog(activity, "No internet connection!", "Wowoo Portal application requires internet connection to proceed.")
            socketTask.execute()
            appVersion(versionName(context), context) {
                if (it == "Failed") showErrorDialog(activity, "Outdated version!", "Please update your application to the latest version.")
            }
            appendLog("${sdf.format(Date())} - Successfully defaultCheckingSystem operation")
        } catch (ex: Exception) {
            logError(ex)
        }
    }

    // ---------------------------------------------------------------- tasks

    /** Connects the sockets not connected and authenticates them: sha256(sha256(salt) + sha256(secret)); names each after the stored user. */
    open class backgroundTaskSocketIO(private val socket: Socket, private val userData: List<UserData>, private val context: Context) :
        AsyncTask<Void, Void, String>() {
        protected open val sockets get() = listOf(socket)

        override fun doInBackground(vararg params: Void?): String {
            val lib = CommonLibrary()
            val salt = lib.rand(10000, 99999)
            val token = lib.getSha256(lib.getSha256(salt.toString()) + lib.getSha256(context.getString(R.string.st)))
            for (s in sockets) {
                if (!s.connected()) {
                    s.connect()
                    s.emit("authenticate", token, salt)
                }
                userData.lastOrNull()?.let { s.emit("send-nickname", "${it.name}(${it.uid})") }
            }
            return ""
        }
    }

    class backgroundTaskSocketIODouble(socket: Socket, private val socketN: Socket, userData: List<UserData>, context: Context) :
        backgroundTaskSocketIO(socket, userData, context) {
        override val sockets get() = super.sockets + socketN
    }

    /** Fetches the fee table (coin, note USEHI/USEMED/USELOW, amount, minutes) into cc7, updating rows already there. */
    class BackgroundTXFeeProcess(context: Context, private val dbh: DataBaseHandler, private val txfee: TXFee, private val client: OkHttpClient) :
        AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String {
            val lib = CommonLibrary()
            try {
                val body = client.newCall(Request.Builder().url(BASE + "txFee").build()).execute().body()!!.string()
                val json = JSONObject(body)
                val fees = json.toJSONArray(json.names())!!.get(2) as JSONArray
                for (i in 0 until fees.length()) {
                    val row = fees.getJSONObject(i)
                    txfee.coin = row.getString("coin"); txfee.note = row.getString("note")
                    txfee.amou = row.getString("amou"); txfee.min = row.getString("min")
                    txfee.timestamp = lib.sdf.format(Date())
                    if (dbh.readDataTXFeeByCoin(txfee.coin).any { it.note == txfee.note }) dbh.updateTXFeeByCoinType(txfee) else dbh.insertTXFee(txfee)
                }
                lib.appendLog("${lib.sdf.format(Date())} - Successfully BackgroundTXFeeProcess operation")
            } catch (ex: Exception) {
                lib.logError(ex)
            }
            return ""
        }
    }

    /**
     * Stores the new user with the keys of the passphrase just made or restored (BackupNew or
     * restore_passphrase), the NEO key of a restored key if any, and opens the user's BTC wallet.
     */
    class CreateWalletTask(private val activity: Activity, private val name: String, private val email: String, private val dbh: DataBaseHandler,
                           private val pin: String, private val btc: BTCfunction, private val sP: String, private val neoDetail: String) :
        AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String {
            val lib = CommonLibrary()
            val user = UserData()
            user.uid = sP + lib.rand(100000000, 999999999)
            user.PIN = pin
            user.name = name
            user.email = email
            user.btcWallet = user.uid
            user.createdBy = sP
            user.timestamp = lib.txDate.format(Date())
            dbh.insertUserData(user)
            val keys = if (newrestore.ret != "New") restore_passphrase.advertisement else BackupNew.advertisement
            dbh.updateExtra(e.deDat(keys))
            if (neoDetail != "false") dbh.updatePrivKeyNeo(neoDetail)
            btc.createWalletAuto(user.uid, activity)
            btc.importBTCAddress(user.uid, dbh.readUserData().last().btcWalletAddress, activity, CreateWalletFirstCallback)
            btc.loadBTCWallet("loadwallet", user.uid, activity, CreateWalletSecondCallback)
            lib.appendLog("${lib.sdf.format(Date())} - Successfully CreateWalletTask operation")
            return ""
        }
    }

    /**
     * Price, 24 h change and price in BTC of each coin for home's list; WWB trades against BTC, and
     * LFX is quoted on its own chart (chart/lfx).
     */
    class BackgroundTaskPricingTrend(private val layout: View, private val context: Context) : AsyncTask<Void, Void, ArrayList<coinPrice>>() {
        override fun doInBackground(vararg params: Void?): ArrayList<coinPrice> {
            val lib = CommonLibrary()
            var btc = listOf<HistoryChart>()
            var eth = listOf<HistoryChart>()
            var lfx = listOf<HistoryChart>()
            var wwb = listOf("", "")
            var wwbPerBtc = ""
            var ethPerBtc = listOf("")
            lib.getNow("chart/btc?days=1", BitcoinChartCallback(Ref.ObjectRef()) { btc = it })
            lib.getNow("chart/eth?days=1", EthereumChartCallback(Ref.ObjectRef()) { eth = it })
            lib.getNow("chart/lfx?days=1", EthereumChartCallback(Ref.ObjectRef()) { lfx = it })
            lib.getNow("change24/wwb", Json24ChangeWowbitCallback { wwb = it })
            lib.getNow("price/wwbbtc", FetchPriceWwbPerBtcCallback(Ref.ObjectRef()) { wwbPerBtc = it })
            lib.getNow("price/ethbtc", FetchPriceEthPerBtcCallback(Ref.ObjectRef()) { ethPerBtc = it })
            return arrayListOf(
                coinPrice(R.drawable.wowoo_circle, "WWB", "BTC", wwb[0], "${wwb[1]}%", R.drawable.greengraf, wwbPerBtc, "BTC"),
                coinPrice(R.drawable.bitcoin_redcircle, "BTC", "$", lastPrice(btc), "${change(btc)}%", R.drawable.greengraf, "1", "BTC"),
                coinPrice(R.drawable.ethereum_redcircle, "ETH", "$", lastPrice(eth), "${change(eth)}%", R.drawable.greengraf, ethPerBtc[0], "BTC"),
                coinPrice(R.drawable.liberty_redcircle, "LFX", "$", lastPrice(lfx), "${change(lfx)}%", R.drawable.greengraf, perBtc(lfx, btc), "BTC"))
        }

        override fun onPostExecute(result: ArrayList<coinPrice>) {
            val list = layout.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.price_list) ?: return
            list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            list.adapter = HomeRecyclerViewAdapter(result, context)
        }
    }

    /** Shows a coin's price (last of the day; WWB in BTC), its 24 h change and whether it went up. */
    class backgroundTaskPriceChange(context: Context, view: View, private val price: TextView, private val percent: TextView,
                                    private val status: ImageView, private val coin: String) : AsyncTask<Void, Void, List<String>>() {
        override fun doInBackground(vararg params: Void?): List<String> {
            val lib = CommonLibrary()
            var result = listOf("", "")
            val chart = { list: List<HistoryChart> -> result = listOf(lastPrice(list), change(list)) }
            when (coin) {
                "WWB" -> lib.getNow("change24/wwb", Json24ChangeWowbitCallback { result = it })
                "BTC" -> lib.getNow("chart/btc?days=1", BitcoinChartCallback(Ref.ObjectRef(), chart))
                "LES" -> lib.getNow("chart/lfx?days=1", EthereumChartCallback(Ref.ObjectRef(), chart))
                else -> lib.getNow("chart/eth?days=1", EthereumChartCallback(Ref.ObjectRef(), chart))
            }
            return result
        }

        override fun onPostExecute(result: List<String>) {
            price.text = if (coin == "WWB") "${result[0]} BTC" else "$ ${result[0]}"
            percent.text = "${result[1]}%"
            status.setImageResource(if (result[1].startsWith("-")) R.drawable.redgraf else R.drawable.greengraf)
        }
    }

    /** Draws a coin's chart of the last day (LFX's own chart for LES). */
    class backgroundGetDefaultGraph(private val series: LineGraphSeries<DataPoint>, private val graph: GraphView, context: Context,
                                    private val coin: String) : AsyncTask<Void, Void, List<HistoryChart>>() {
        override fun doInBackground(vararg params: Void?): List<HistoryChart> {
            val lib = CommonLibrary()
            val list = Ref.ObjectRef<List<HistoryChart>>()
            list.element = listOf()
            when (coin) {
                "BTC" -> lib.getNow("chart/btc?days=1", BitcoinChartCallback(Ref.ObjectRef(), DefaultGraphDataPointCallbackBtc(list)))
                "ETH" -> lib.getNow("chart/eth?days=1", EthereumChartCallback(Ref.ObjectRef(), DefaultGraphDataPointCallbackEth(list)))
                "LES" -> lib.getNow("chart/lfx?days=1", EthereumChartCallback(Ref.ObjectRef(), DefaultGraphDataPointCallbackLes(list)))
                else -> lib.getNow("chart/wwb?hours=24", FetchJsonWowbitChartCallback(Ref.ObjectRef(), DefaultGraphDataPointCallbackWwb(list)))
            }
            return list.element
        }

        override fun onPostExecute(result: List<HistoryChart>) {
            val f = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            series.resetData(result.map { DataPoint(f.parse(it.timestamp)!!, it.price.toDouble()) }.toTypedArray())
            graph.removeAllSeries()
            graph.addSeries(series)
        }
    }

    companion object {
        const val BASE = "https://api.wallet-service.example/dev/api/v1/"
        /** The folder sendEmail reads the log from (sdcard/WowooPortal/<yyyyMMdd>_log.lg). */
        const val LOG_DIR = "sdcard/WowooPortal"
        private val client = OkHttpClient()

        private fun lastPrice(list: List<HistoryChart>) = list.lastOrNull()?.price ?: ""

        /** The last USD price over BTC's, a plain decimal of 10 digits (as WWB's price in BTC comes); "" without both. */
        private fun perBtc(usd: List<HistoryChart>, btc: List<HistoryChart>): String {
            val b = lastPrice(btc).toBigDecimalOrNull() ?: return ""
            return lastPrice(usd).toBigDecimalOrNull()?.divide(b, MathContext(10))?.stripTrailingZeros()?.toPlainString() ?: ""
        }

        /** Change in percent from the first to the last price, two decimals. */
        private fun change(list: List<HistoryChart>): String {
            if (list.size < 2) return ""
            val first = BigDecimal(list.first().price)
            return (BigDecimal(list.last().price) - first).multiply(BigDecimal(100)).divide(first, 2, RoundingMode.HALF_UP).toPlainString()
        }
    }
}
