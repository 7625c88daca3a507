/*
 * Keeps a wallet app's user profile, exchange listings, transaction records, fee settings and
 * PIN-lock state in a local SQLite database, and passes every value through e.enDat before writing
 * it and through e.deDat after reading it. onCreate builds seven tables on first open. The insert
 * methods each fill one table from a model object, and the read methods rebuild model objects row
 * by row from a cursor. The update and delete methods change or clear rows in place. A lookup by
 * value encodes its search key with e.enDat and compares it with the stored text, so it finds rows
 * only when encoding the same input gives the same output each time. Writes catch exceptions and
 * append a line to commonLib's log, while reads leave most cursor and decoding exceptions to the
 * caller.
 */
package com.solrelix.obc.wowoo

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each constant holds the text of a table or column name used below. The SQL and ContentValues
 * calls spell those names out as literals rather than using the constants, so changing a value
 * here changes neither the schema nor any query.
 */
const val RECEIVING_VALUE = "rrrrf"
const val RECEIVING_COIN= "rrrrr"

const val FEEVALUE = "ss1"
const val NOTETXFee = "ss2"
const val TXFEECOIN = "ss3"
const val TXFEECOINMARK =  "ss4"
const val TXFEEXCHANGE =  "ss5"
const val PINLOCK = "ss6"
const val PINLOCKCOUNTER = "ss7"
const val PINLOCKTIME = "ss8"
const val MINUTETAKEN = "ss11"

const val SELLING_VALUE = "ssssd"
const val SELLING_COIN =  "tiramisu3"

const val EMAIL = "ai1"
const val PIN = "i1"

const val ID = "don2"
const val FUID = "hggd"
const val TXID = "ggg"

const val SENDVALUE = "gg7"
const val SENDFROM = "gg8"
const val SENDTOWHO = "gg9"

const val PKEY = "cc6"
const val COINTYPE = "cc1"
const val TXTYPE = "cc2"
const val TXSTATUS = "cc3"
const val TABLE_TX_FEE = "cc7"
const val EXTRA0 = "x01z"
const val EXTRA2 = "cxz01"
const val EXTRA4 = "o1cxz"
const val EXTRA6 = "ocxz1"
const val EXTRA8 = "lcxz0"

/**
 * The constructor below passes the same file name as a literal, not through this constant.
 */
const val DATABASE_NAME = "as32fd"

const val NAME="none1"
const val USER_ID = "guui5"
const val PUBLIC_ADDRESS = "pppppps"
const val CREATED_BY = "sad2"
const val TIMESTAMP = "dss4"
const val PRIVATE_KEY = "vk1"
const val SECRET_KEY = "ic2"
const val UNCONFIRMBTC = "ic1"
const val PROFILE_PICTURE_PATH= "pph1"

const val ETHERIUM_WALLET = "z211"
const val ETHERIUM_WALLET_ADDRESS = "c212"
const val ETHERIUM_WALLET_BALANCE = "d214"

const val BITCOIN_WALLET = "a01cc"
const val BITCOIN_WALLET_ADDRESS = "a02r"
const val BITCOIN_WALLET_BALANCE = "a03"

const val LES_WALLET_ADDRESS = "c213"
const val LES_WALLET_BALANCE = "d215"

const val WOWBIT_WALLET = "h311"
const val WOWBIT_WALLET_ADDRESS = "d312"
const val WOWBIT_WALLET_BALANCE = "t311"

const val WOWBIT2_WALLET = "g613"
const val WOWBIT2_WALLET_ADDRESS = "e413"
const val WOWBIT2_WALLET_BALANCE = "f513"

const val WOWBITGAS_WALLET_ADDRESS = "d313"
const val WOWBITGAS_WALLET_BALANCE = "t314"

const val WOWBITGASUNCLAIMED_WALLET_BALANCE = "t315t"

const val WWX_WALLET_ADDRESS = "w221"
const val WWX_WALLET_BALANCE = "w331"

const val TABLE_TX_LIST ="ccc4"
const val TABLE_TX_LIST_CLIENT ="cc5"

const val TABLE_USER_DATA = "tnb4"
const val TABLE_USER_DATA_PIN = "du1"
const val TABLE_EXCHANGE_LIST = "fg1"
const val TABLE_EXCHANGE_LIST_CLIENT = "fg4"

/**
 * Shared by every DataBaseHandler instance. All stored values go through e.enDat on the way in and
 * e.deDat on the way out, and search keys are encoded so they can be compared with the stored
 * text. Inside each catch block below, the name e refers to the caught exception, which hides this
 * object there.
 */
val e = encryptions()

/**
 * SQLiteOpenHelper opens the file on the first writableDatabase or readableDatabase call, and it
 * runs onCreate only when the file does not exist yet. The version is fixed at 1 and onUpgrade is
 * empty, so changes to the CREATE statements reach only installs that create the database from
 * scratch.
 */
class DataBaseHandler(var context: Context) : SQLiteOpenHelper(context, "as32fd", null, 1) {
    // Prefixes every log line with the current time, laid out as year-month-day, an underscore,
    // then hour-minute-second. It is not used for stored timestamps, which come from the model
    // objects.
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    // Receives every success and failure line that the methods write through appendLog.
    var commonLib = CommonLibrary()

    // Runs once, on the first open of a new file, and creates all seven tables. Every column
    // except the integer autoincrement keys receives enDat output.
    override fun onCreate(db: SQLiteDatabase?) {

        // fg1 and fg4 have identical columns, which lets insertData and insertDataClient fill them
        // from the same ExchangeListData fields. The primary key don2 holds the encoded id, so a
        // row whose encoded id matches an existing one is rejected.
        db?.execSQL("CREATE TABLE fg1 (don2 VARCHAR(256) PRIMARY KEY,hggd VARCHAR(256),none1 VARCHAR(256),tiramisu3 VARCHAR(256),rrrrr VARCHAR(256),ssssd VARCHAR(256),rrrrf VARCHAR(256),pppppps VARCHAR(256),dss4  VARCHAR(256),ss5 VARCHAR(256))")
        // fg4 is filled by insertDataClient, read by readDataClientExchangeListTemp and cleared by
        // deleteDataClientExchangeListTemp.
        db?.execSQL("CREATE TABLE fg4 (don2 VARCHAR(256) PRIMARY KEY,hggd VARCHAR(256),none1 VARCHAR(256),tiramisu3 VARCHAR(256),rrrrr VARCHAR(256),ssssd VARCHAR(256),rrrrf VARCHAR(256),pppppps VARCHAR(256),dss4  VARCHAR(256),ss5 VARCHAR(256))")
        // tnb4 holds the user profile, one text column per field, keyed by the encoded uid. dss4
        // is declared DATETIME, but SQLite keeps the encoded text it receives as text unless that
        // text reads as a number.
        db?.execSQL("CREATE TABLE tnb4 (guui5 VARCHAR(256) PRIMARY KEY,i1 VARCHAR(256),none1 VARCHAR(256),ai1 VARCHAR(256),vk1 VARCHAR(256),ic1 VARCHAR(256),ic2 VARCHAR(256),z211 VARCHAR(256),c212 VARCHAR(256),d214 VARCHAR(256),h311 VARCHAR(256),d312 VARCHAR(256),t311 VARCHAR(256),a01cc VARCHAR(256),a02r VARCHAR(256),a03 VARCHAR(256),c213 VARCHAR(256),d215 VARCHAR(256),w221 VARCHAR(256),w331 VARCHAR(256),d313 VARCHAR(256),t314 VARCHAR(256),g613 VARCHAR(256),e413 VARCHAR(256),f513 VARCHAR(256),t315t VARCHAR(256),pph1 VARCHAR(256),cxz01 VARCHAR(256),o1cxz VARCHAR(256),ocxz1 VARCHAR(256),x01z VARCHAR(256),lcxz0 VARCHAR(256),sad2 VARCHAR(256),dss4 DATETIME)")
        // ccc4 is keyed by guui5, an integer that SQLite assigns on insert and that is never
        // encoded. Readers take it with getString, so id fields hold the plain row number as text,
        // and deleteDataTXById and updateTxFee match it without encoding.
        db?.execSQL("CREATE TABLE ccc4 (guui5 INTEGER PRIMARY KEY AUTOINCREMENT,gg8 VARCHAR(256),gg9 VARCHAR(256),gg7 VARCHAR(256),ggg VARCHAR(256),cc1 VARCHAR(256),cc2 VARCHAR(256),ss4 VARCHAR(256),cc3 VARCHAR(256),dss4 DATETIME)")
        // cc5 uses the same integer key scheme as ccc4 but has no transaction-id, coin-type or
        // status columns. Its cc6 column is filled from the p field.
        db?.execSQL("CREATE TABLE cc5 (guui5 INTEGER PRIMARY KEY AUTOINCREMENT,gg8 VARCHAR(256),gg9 VARCHAR(256),gg7 VARCHAR(256),cc6 VARCHAR(256),ss4 VARCHAR(256),dss4 DATETIME)")
        // cc7 holds fee settings, one row per insertTXFee call. updateTXFeeByCoinType finds rows
        // by the pair of values in ss3 and ss2.
        db?.execSQL("CREATE TABLE cc7 (guui5 INTEGER PRIMARY KEY AUTOINCREMENT,ss1 VARCHAR(256),ss11 VARCHAR(256),ss2 VARCHAR(256),ss3 VARCHAR(256),dss4 DATETIME)")
        // du1 holds PIN-lock state. Its key don2 is an autoincrement integer here, unlike the text
        // don2 key of fg1 and fg4.
        db?.execSQL("CREATE TABLE du1 (don2 INTEGER PRIMARY KEY AUTOINCREMENT,ss6 VARCHAR(256),ss7 VARCHAR(256),ss8 VARCHAR(256),dss4 DATETIME)")

    }

    // Adds one du1 row per call. Earlier rows stay, so readUserDataPIN returns every state ever
    // inserted until deleteDataUserPIN clears the table.
    fun insertDataUserPIN(userPIN: UserPIN) {
        try {
            val db = this.writableDatabase
            val values = ContentValues()

            values.put("ss6", e.enDat(userPIN.pinLock)) // PinLock
            values.put("ss7", e.enDat(userPIN.pinLockCounter)) // PinLockCounter
            values.put("ss8", e.enDat(userPIN.pinLockTime)) // PinLockTime
            values.put("dss4", e.enDat(userPIN.timestamp)) // Timestamp

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, without
            // throwing. th is not read, so the success line below is logged in both cases.
            val th = db.insert("du1", null, values)
            commonLib.appendLog("${sdf.format(Date())} - Successfully insertDataUserPIN operation")
        } catch (e: Exception) {
            // Exception() is created on this line, so stackTrace[0] reports this catch line rather
            // than the line that failed; the caught exception's message identifies the cause. Here
            // e is the caught exception, not the encryptions object.
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Uses the same field-to-column mapping as insertData but writes to fg4 instead of fg1. The
    // two must stay in step because the readers of both tables decode the same columns.
    fun insertDataClient(exchangeListData: ExchangeListData) {
        try {
            val db = this.writableDatabase
            val values = ContentValues()

            // The id is encoded before it becomes the primary key, so readData(id) must encode its
            // argument the same way to find this row.
            values.put("don2", e.enDat(exchangeListData.id)) // ID
            values.put("hggd", e.enDat(exchangeListData.f_uid)) // From User
            values.put("none1", e.enDat(exchangeListData.name)) // From Username
            values.put("tiramisu3", e.enDat(exchangeListData.sCoin)) // Selling Coin
            values.put("rrrrr", e.enDat(exchangeListData.rCoin)) // Receiving Coin
            values.put("ssssd", e.enDat(exchangeListData.sValue)) // Selling Value
            values.put("rrrrf", e.enDat(exchangeListData.rValue)) // Receiving Value
            values.put("pppppps", e.enDat(exchangeListData.pubAddr)) // Public Address
            // xfee lands in ss5, which every exchange-list reader decodes inside its own try
            // block.
            values.put("ss5", e.enDat(exchangeListData.xfee))
            values.put("dss4", e.enDat(exchangeListData.timestamp)) // Timestamp

            // A duplicate encoded id collides on the don2 primary key, and insert then returns -1
            // instead of throwing.
            val th = db.insert("fg4", null, values)
            commonLib.appendLog("${sdf.format(Date())} - Successfully insertDataClient operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Writes one listing into fg1, the table that readData, readDataWithFuid, readDataCoin and
    // searchDataCoin read and that deleteData clears.
    fun insertData(exchangeListData: ExchangeListData) {
        try {
            val db = this.writableDatabase
            val values = ContentValues()

            values.put("don2", e.enDat(exchangeListData.id)) // ID
            values.put("hggd", e.enDat(exchangeListData.f_uid)) // From User
            values.put("none1", e.enDat(exchangeListData.name)) // From Username
            values.put("tiramisu3", e.enDat(exchangeListData.sCoin)) // Selling Coin
            values.put("rrrrr", e.enDat(exchangeListData.rCoin)) // Receiving Coin
            values.put("ssssd", e.enDat(exchangeListData.sValue)) // Selling Value
            values.put("rrrrf", e.enDat(exchangeListData.rValue)) // Receiving Value
            values.put("pppppps", e.enDat(exchangeListData.pubAddr)) // Public Address
            values.put("ss5", e.enDat(exchangeListData.xfee))
            values.put("dss4", e.enDat(exchangeListData.timestamp)) // Timestamp

            val th = db.insert("fg1", null, values)
            commonLib.appendLog("${sdf.format(Date())} - Successfully insertData operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Writes one profile row into tnb4. Columns not set here (z211, t315t, x01z, cxz01, o1cxz,
    // ocxz1 and lcxz0) start as NULL, and updateExtra and updatePrivKeyNeo fill several of them
    // later. readUserData checks only t315t for NULL before decoding.
    fun insertUserData(userData: UserData) {
        try {
            val db = this.writableDatabase
            val values = ContentValues()

            // uid becomes the primary key in encoded form. updateBtcWallet, updateUserData and
            // updateUn find the row by encoding their uid argument the same way.
            values.put("guui5", e.enDat(userData.uid))
            values.put("i1", e.enDat(userData.PIN))
            values.put("none1", e.enDat(userData.name))
            values.put("ai1", e.enDat(userData.email))
            // vk1 receives privateKey here, and updateLockStatus later writes its status argument
            // into this same column.
            values.put("vk1", e.enDat(userData.privateKey))
            // publicKey is stored in ic1, the same column that updateUn writes a BTC balance into;
            // readUserData returns ic1 as publicKey.
            values.put("ic1", e.enDat(userData.publicKey))
            values.put("ic2", e.enDat(userData.secretKey))

            values.put("a01cc", e.enDat(userData.btcWallet))
            values.put("a02r", e.enDat(userData.btcWalletAddress))
            values.put("a03", e.enDat(userData.btcWalletBalance))

            values.put("c212", e.enDat(userData.ethWalletAddress))
            values.put("d214", e.enDat(userData.ethWalletBalance))

            values.put("c213", e.enDat(userData.lesWalletAddress))
            values.put("d215", e.enDat(userData.lesWalletBalance))

            values.put("w221", e.enDat(userData.wwxWalletAddress))
            values.put("w331", e.enDat(userData.wwxWalletBalance))

            values.put("h311", e.enDat(userData.wwbWallet))
            values.put("g613", e.enDat(userData.wwb2Wallet))

            values.put("d312", e.enDat(userData.wwbWalletAddress))
            values.put("t311", e.enDat(userData.wwbWalletBalance))

            values.put("e413", e.enDat(userData.wwb2WalletAddress))
            values.put("f513", e.enDat(userData.wwb2WalletBalance))

            values.put("d313", e.enDat(userData.wwbgasWalletAddress))
            values.put("t314", e.enDat(userData.wwbgasWalletBalance))

            values.put("pph1", e.enDat(userData.profilePicturePath))
            values.put("sad2", e.enDat(userData.createdBy))

            values.put("dss4", e.enDat(userData.timestamp))

            val th = db.insert("tnb4", null, values)
            commonLib.appendLog("${sdf.format(Date())} - Successfully insertUserData operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Adds one row to cc5. SQLite assigns guui5, which readTXDataClient returns as the id without
    // decoding.
    fun insertTXClient(TXDataCLIENT: TXListData) {
        try {
            val db = this.writableDatabase
            val values = ContentValues()

            values.put("gg8", e.enDat(TXDataCLIENT.sf))
            values.put("gg9", e.enDat(TXDataCLIENT.st))
            values.put("gg7", e.enDat(TXDataCLIENT.sv))
            // p is written to cc6, which readTXDataClient decodes back into p.
            values.put("cc6", e.enDat(TXDataCLIENT.p))
            values.put("ss4", e.enDat(TXDataCLIENT.fee))
            values.put("dss4", e.enDat(TXDataCLIENT.timestamp)) // Timestamp

            val th = db.insert("cc5", null, values)
            commonLib.appendLog("${sdf.format(Date())} - Successfully insertTXClient operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Adds one row to ccc4, the table every readTXData variant reads. The put order differs from
    // the table's column order; that does not matter because ContentValues is keyed by column
    // name.
    fun insertTX(TXData: TXListDataTx) {
        try {
            val db = this.writableDatabase
            val values = ContentValues()

            values.put("gg8", e.enDat(TXData.sf))
            values.put("gg7", e.enDat(TXData.sv))
            values.put("gg9", e.enDat(TXData.st))
            values.put("ggg", e.enDat(TXData.txid))
            values.put("cc1", e.enDat(TXData.ctype))
            values.put("cc2", e.enDat(TXData.txtype))

            values.put("ss4", e.enDat(TXData.fee))
            // txstatus is stored as given. updateTX later replaces it with the encoded text
            // Success on every row with a matching transaction id.
            values.put("cc3", e.enDat(TXData.txstatus))
            values.put("dss4", e.enDat(TXData.timestamp)) // Timestamp

            val th = db.insert("ccc4", null, values)
            commonLib.appendLog("${sdf.format(Date())} - Successfully insertTX operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Adds a fee row to cc7 even when a row for the same coin and note already exists.
    // updateTXFeeByCoinType changes an existing pair in place, and readDataTXFeeByCoin returns
    // every row for a coin.
    fun insertTXFee(TXData: TXFee) {
        try {
            val db = this.writableDatabase
            val values = ContentValues()

            values.put("ss1", e.enDat(TXData.amou))
            values.put("ss11", e.enDat(TXData.min))
            values.put("ss2", e.enDat(TXData.note))
            values.put("ss3", e.enDat(TXData.coin))
            values.put("dss4", e.enDat(TXData.timestamp)) // Timestamp

            val th = db.insert("cc7", null, values)
            commonLib.appendLog("${sdf.format(Date())} - Successfully insertTXFee operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Returns every du1 row in the order SQLite yields them, since the query has no ORDER BY; an
    // empty table gives an empty list. Cursor and decoding exceptions are not caught here and
    // reach the caller, as the annotation declares.
    @Throws(Exception::class)
    fun readUserDataPIN(): List<UserPIN> {
        val dList = ArrayList<UserPIN>()
        val db = this.readableDatabase
        val selectQuery = "Select * from du1"
        val c = db.rawQuery(selectQuery, null)
        var d1: UserPIN
        // moveToFirst returns false on an empty result, which skips the loop. Otherwise the loop
        // runs once per row until moveToNext returns false.
        if (c.moveToFirst()) {
            do {
                d1 = UserPIN()
                d1.pinLock = e.deDat(c.getString(c.getColumnIndex("ss6")))
                d1.pinLockCounter = e.deDat(c.getString(c.getColumnIndex("ss7")))
                d1.pinLockTime = e.deDat(c.getString(c.getColumnIndex("ss8")))
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                dList.add(d1)
            } while (c.moveToNext())
        }
        // The cursor is closed before the database, because it reads through that connection.
        c.close()
        db.close()
        return dList
    }

    // Returns all cc7 rows whose stored ss3 equals the encoded coin. guui5 is read as plain text
    // because it is the integer row key and was never encoded.
    fun readDataTXFeeByCoin(coin: String): MutableList<TXFee> {
        val fList = ArrayList<TXFee>()
        val db = this.readableDatabase
        val selectQuery = "Select * from cc7 WHERE ss3 = ?"
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(coin)))
        var d1: TXFee
        if (c.moveToFirst()) {
            do {
                d1 = TXFee()
                d1.id = c.getString(c.getColumnIndex("guui5"))
                d1.amou = e.deDat(c.getString(c.getColumnIndex("ss1")))
                d1.min = e.deDat(c.getString(c.getColumnIndex("ss11")))
                d1.note = e.deDat(c.getString(c.getColumnIndex("ss2")))
                d1.coin = e.deDat(c.getString(c.getColumnIndex("ss3")))
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                fList.add(d1)
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return fList
    }

    // Looks up fg1 rows whose don2 equals the encoded id. Since don2 is the primary key, the list
    // has at most one entry.
    fun readData(id: String): List<ExchangeListData> {
        val dList = ArrayList<ExchangeListData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from fg1 WHERE don2 = ?"
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(id)))
        var d1: ExchangeListData
        if (c.moveToFirst()) {
            do {
                d1 = ExchangeListData()
                d1.id = e.deDat(c.getString(c.getColumnIndex("don2")))
                d1.f_uid = e.deDat(c.getString(c.getColumnIndex("hggd")))
                d1.name = e.deDat(c.getString(c.getColumnIndex("none1")))
                d1.sCoin = e.deDat(c.getString(c.getColumnIndex("tiramisu3")))
                d1.rCoin = e.deDat(c.getString(c.getColumnIndex("rrrrr")))
                d1.sValue = e.deDat(c.getString(c.getColumnIndex("ssssd")))
                d1.rValue = e.deDat(c.getString(c.getColumnIndex("rrrrf")))
                d1.pubAddr = e.deDat(c.getString(c.getColumnIndex("pppppps")))
                // A failure to decode ss5 is swallowed and xfee keeps its ExchangeListData
                // default, so a row without a readable fee still appears in the list.
                try {
                    d1.xfee = e.deDat(c.getString(c.getColumnIndex("ss5")))
                } catch (e: Exception) {
                }
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return dList
    }

    // Reads every row of fg4, the table insertDataClient fills, with the same column decoding as
    // readData.
    @Throws(Exception::class)
    fun readDataClientExchangeListTemp(): List<ExchangeListData> {
        val dList = ArrayList<ExchangeListData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from fg4"
        val c = db.rawQuery(selectQuery, null)
        var d1: ExchangeListData
        if (c.moveToFirst()) {
            do {
                d1 = ExchangeListData()
                d1.id = e.deDat(c.getString(c.getColumnIndex("don2")))
                d1.f_uid = e.deDat(c.getString(c.getColumnIndex("hggd")))
                d1.name = e.deDat(c.getString(c.getColumnIndex("none1")))
                d1.sCoin = e.deDat(c.getString(c.getColumnIndex("tiramisu3")))
                d1.rCoin = e.deDat(c.getString(c.getColumnIndex("rrrrr")))
                d1.sValue = e.deDat(c.getString(c.getColumnIndex("ssssd")))
                d1.rValue = e.deDat(c.getString(c.getColumnIndex("rrrrf")))
                d1.pubAddr = e.deDat(c.getString(c.getColumnIndex("pppppps")))
                try {
                    d1.xfee = e.deDat(c.getString(c.getColumnIndex("ss5")))
                } catch (e: Exception) {
                }
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return dList
    }

    // Reads every fg1 row with no filter and no ordering; an empty table gives an empty list.
    @Throws(Exception::class)
    fun readData(): List<ExchangeListData> {
        val dList = ArrayList<ExchangeListData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from fg1"
        val c = db.rawQuery(selectQuery, null)
        var d1: ExchangeListData
        if (c.moveToFirst()) {
            do {
                d1 = ExchangeListData()
                d1.id = e.deDat(c.getString(c.getColumnIndex("don2")))
                d1.f_uid = e.deDat(c.getString(c.getColumnIndex("hggd")))
                d1.name = e.deDat(c.getString(c.getColumnIndex("none1")))
                d1.sCoin = e.deDat(c.getString(c.getColumnIndex("tiramisu3")))
                d1.rCoin = e.deDat(c.getString(c.getColumnIndex("rrrrr")))
                d1.sValue = e.deDat(c.getString(c.getColumnIndex("ssssd")))
                d1.rValue = e.deDat(c.getString(c.getColumnIndex("rrrrf")))
                d1.pubAddr = e.deDat(c.getString(c.getColumnIndex("pppppps")))
                try {
                    d1.xfee = e.deDat(c.getString(c.getColumnIndex("ss5")))
                } catch (e: Exception) {
                }
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return dList
    }

    // Filters fg1 by the encoded user id in hggd. The SQL ORDER BY sorts the stored encoded
    // timestamps, which need not follow the order of the decoded values, so the sort below sets
    // the final order.
    fun readDataWithFuid(f_uid1: String): MutableList<ExchangeListData> {
        val dList = ArrayList<ExchangeListData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from fg1 WHERE hggd = ? order by dss4 desc"
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(f_uid1)))
        var d1: ExchangeListData
        if (c.moveToFirst()) {
            do {
                d1 = ExchangeListData()
                d1.id = e.deDat(c.getString(c.getColumnIndex("don2")))
                d1.f_uid = e.deDat(c.getString(c.getColumnIndex("hggd")))
                d1.name = e.deDat(c.getString(c.getColumnIndex("none1")))
                d1.sCoin = e.deDat(c.getString(c.getColumnIndex("tiramisu3")))
                d1.rCoin = e.deDat(c.getString(c.getColumnIndex("rrrrr")))
                d1.sValue = e.deDat(c.getString(c.getColumnIndex("ssssd")))
                d1.rValue = e.deDat(c.getString(c.getColumnIndex("rrrrf")))
                d1.pubAddr = e.deDat(c.getString(c.getColumnIndex("pppppps")))
                try {
                    d1.xfee = e.deDat(c.getString(c.getColumnIndex("ss5")))
                } catch (e: Exception) {
                }
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()
        // Sorts by decoded timestamp, largest first. The sort is stable, so rows with equal
        // timestamps keep the order the query returned.
        dList.sortByDescending { it.timestamp }

        db.close()
        return dList
    }

    // Filters fg1 by the encoded selling coin in tiramisu3, then orders the list by decoded
    // timestamp, largest first, as readDataWithFuid does.
    fun readDataCoin(selling_coin: String): List<ExchangeListData> {
        val dList = ArrayList<ExchangeListData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from fg1 WHERE tiramisu3 = ? order by dss4 desc"
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(selling_coin)))
        var d1: ExchangeListData
        if (c.moveToFirst()) {
            do {
                d1 = ExchangeListData()
                d1.id = e.deDat(c.getString(c.getColumnIndex("don2")))
                d1.f_uid = e.deDat(c.getString(c.getColumnIndex("hggd")))
                d1.name = e.deDat(c.getString(c.getColumnIndex("none1")))
                d1.sCoin = e.deDat(c.getString(c.getColumnIndex("tiramisu3")))
                d1.rCoin = e.deDat(c.getString(c.getColumnIndex("rrrrr")))
                d1.sValue = e.deDat(c.getString(c.getColumnIndex("ssssd")))
                d1.rValue = e.deDat(c.getString(c.getColumnIndex("rrrrf")))
                d1.pubAddr = e.deDat(c.getString(c.getColumnIndex("pppppps")))
                try {
                    d1.xfee = e.deDat(c.getString(c.getColumnIndex("ss5")))
                } catch (e: Exception) {
                }
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()
        dList.sortByDescending { it.timestamp }

        db.close()
        return dList
    }

    // Selects rows by coin in SQL, then applies the price filter in memory after decoding, because
    // the column holds encoded text that SQL cannot compare by prefix.
    fun searchDataCoin(selling_coin: String, priceSell: String): List<ExchangeListData> {
        val dList = ArrayList<ExchangeListData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from fg1 WHERE tiramisu3 = ? "
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(selling_coin)))
        var d1: ExchangeListData
        if (c.moveToFirst()) {
            do {
                d1 = ExchangeListData()
                d1.id = e.deDat(c.getString(c.getColumnIndex("don2")))
                d1.f_uid = e.deDat(c.getString(c.getColumnIndex("hggd")))
                d1.name = e.deDat(c.getString(c.getColumnIndex("none1")))
                d1.sCoin = e.deDat(c.getString(c.getColumnIndex("tiramisu3")))
                d1.rCoin = e.deDat(c.getString(c.getColumnIndex("rrrrr")))
                d1.sValue = e.deDat(c.getString(c.getColumnIndex("ssssd")))
                d1.rValue = e.deDat(c.getString(c.getColumnIndex("rrrrf")))
                d1.pubAddr = e.deDat(c.getString(c.getColumnIndex("pppppps")))
                try {
                    d1.xfee = e.deDat(c.getString(c.getColumnIndex("ss5")))
                } catch (e: Exception) {
                }
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                // This is a prefix match on the decoded selling value. With priceSell "0.5", rows
                // with sValue "0.5" and "0.55" are kept and "1.5" is dropped. An empty priceSell
                // keeps every row for that coin.
                if (d1.sValue.startsWith(priceSell)) {
                    dList.add(d1)
                }
            } while (c.moveToNext())
        }
        c.close()

        dList.sortByDescending { it.timestamp }

        db.close()
        return dList
    }

    // Rebuilds a UserData from each tnb4 row and returns all rows found. x01z, cxz01, ocxz1 and
    // lcxz0 are not read here; rud0, rud2, rud6 and rud8 return them instead.
    fun readUserData(): MutableList<UserData> {
        val dList = ArrayList<UserData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from tnb4"
        val c = db.rawQuery(selectQuery, null)
        var d1: UserData
        if (c.moveToFirst()) {
            do {
                d1 = UserData()
                d1.uid = e.deDat(c.getString(c.getColumnIndex("guui5")))
                d1.PIN = e.deDat(c.getString(c.getColumnIndex("i1")))
                d1.name = e.deDat(c.getString(c.getColumnIndex("none1")))
                d1.email = e.deDat(c.getString(c.getColumnIndex("ai1")))
                d1.privateKey = e.deDat(c.getString(c.getColumnIndex("vk1")))
                d1.publicKey = e.deDat(c.getString(c.getColumnIndex("ic1")))
                d1.secretKey = e.deDat(c.getString(c.getColumnIndex("ic2")))

                d1.btcWallet = e.deDat(c.getString(c.getColumnIndex("a01cc")))
                d1.btcWalletAddress = e.deDat(c.getString(c.getColumnIndex("a02r")))
                d1.btcWalletBalance = e.deDat(c.getString(c.getColumnIndex("a03")))

                d1.ethWalletAddress = e.deDat(c.getString(c.getColumnIndex("c212")))
                d1.ethWalletBalance = e.deDat(c.getString(c.getColumnIndex("d214")))

                d1.lesWalletAddress = e.deDat(c.getString(c.getColumnIndex("c213")))
                d1.lesWalletBalance = e.deDat(c.getString(c.getColumnIndex("d215")))

                d1.wwxWalletAddress = e.deDat(c.getString(c.getColumnIndex("w221")))
                d1.wwxWalletBalance = e.deDat(c.getString(c.getColumnIndex("w331")))

                d1.wwbWallet = e.deDat(c.getString(c.getColumnIndex("h311")))
                d1.wwb2Wallet = e.deDat(c.getString(c.getColumnIndex("g613")))

                d1.wwbWalletAddress = e.deDat(c.getString(c.getColumnIndex("d312")))
                d1.wwbWalletBalance = e.deDat(c.getString(c.getColumnIndex("t311")))

                d1.wwb2WalletAddress = e.deDat(c.getString(c.getColumnIndex("e413")))
                d1.wwb2WalletBalance = e.deDat(c.getString(c.getColumnIndex("f513")))

                d1.wwbgasWalletAddress = e.deDat(c.getString(c.getColumnIndex("d313")))
                d1.wwbgasWalletBalance = e.deDat(c.getString(c.getColumnIndex("t314")))

                // No method here writes t315t, so it is NULL on a profile made by insertUserData.
                // The check then leaves unclaimedGasBalance at its default instead of handing NULL
                // to deDat.
                if (c.getString(c.getColumnIndex("t315t")) != null) {
                    d1.unclaimedGasBalance = e.deDat(c.getString(c.getColumnIndex("t315t")))
                }

                d1.profilePicturePath = e.deDat(c.getString(c.getColumnIndex("pph1")))
                d1.createdBy = e.deDat(c.getString(c.getColumnIndex("sad2")))
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4"))) // Timestamp
                dList.add(d1)
            } while (c.moveToNext())
        }
        // The database is closed before the cursor here, the reverse of the order in the other
        // readers.
        db.close()
        c.close()

        return dList
    }

    // Reads all of cc5 with no ordering. id is the plain integer row key, and a fee that fails to
    // decode keeps its default while the row is still returned.
    fun readTXDataClient(): List<TXListData> {
        val dList = ArrayList<TXListData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from cc5"
        val c = db.rawQuery(selectQuery, null)
        var d1: TXListData
        if (c.moveToFirst()) {
            do {
                d1 = TXListData()
                d1.id = c.getString(c.getColumnIndex("guui5"))
                d1.sf = e.deDat(c.getString(c.getColumnIndex("gg8")))
                d1.st = e.deDat(c.getString(c.getColumnIndex("gg9")))
                d1.sv = e.deDat(c.getString(c.getColumnIndex("gg7")))
                d1.p = e.deDat(c.getString(c.getColumnIndex("cc6")))
                try {
                    d1.fee = e.deDat(c.getString(c.getColumnIndex("ss4")))
                } catch (e: Exception) {
                }
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4")))
                dList.add(d1)
            } while (c.moveToNext())
        }
        // Only the cursor is closed; the database connection is left open.
        c.close()

        return dList
    }

    // Returns every ccc4 row, newest first by decoded timestamp after the list sort below. A gg9
    // value that fails to decode becomes an empty string, so the row is still listed.
    fun readTXData(): List<TXListDataTx> {
        val dList = ArrayList<TXListDataTx>()
        val db = this.readableDatabase
        val selectQuery = "Select * from ccc4 order by dss4 desc"
        val c = db.rawQuery(selectQuery, null)
        var d1: TXListDataTx
        if (c.moveToFirst()) {
            do {
                d1 = TXListDataTx()
                d1.id = c.getString(c.getColumnIndex("guui5"))
                d1.sf = e.deDat(c.getString(c.getColumnIndex("gg8")))
                try {
                    d1.st = e.deDat(c.getString(c.getColumnIndex("gg9")))
                } catch (e: Exception) {
                    d1.st = ""
                }

                d1.sv = e.deDat(c.getString(c.getColumnIndex("gg7")))
                d1.txid = e.deDat(c.getString(c.getColumnIndex("ggg")))
                d1.ctype = e.deDat(c.getString(c.getColumnIndex("cc1")))
                d1.txtype = e.deDat(c.getString(c.getColumnIndex("cc2")))
                try {
                    d1.fee = e.deDat(c.getString(c.getColumnIndex("ss4")))
                } catch (e: Exception) {
                    // When ss4 cannot be decoded, the raw stored text is kept as the fee. The
                    // other TX readers instead leave fee at its default.
                    d1.fee = c.getString(c.getColumnIndex("ss4"))
                }
                d1.txstatus = e.deDat(c.getString(c.getColumnIndex("cc3")))
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4")))
                dList.add(d1)
            } while (c.moveToNext())
        }

        // The SQL ORDER BY works on encoded text, so this sort on the decoded timestamp decides
        // the final newest-first order.
        dList.sortByDescending { it.timestamp }

        return dList
    }

    // Filters ccc4 by the encoded transaction type in cc2 and returns the rows newest first by
    // decoded timestamp.
    fun readTXDataByType(txType: String): List<TXListDataTx> {
        val dList = ArrayList<TXListDataTx>()
        val db = this.readableDatabase
        val selectQuery = "Select * from ccc4 WHERE cc2 = ?"
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(txType)))
        var d1: TXListDataTx
        if (c.moveToFirst()) {
            do {
                d1 = TXListDataTx()
                d1.id = c.getString(c.getColumnIndex("guui5"))
                d1.sf = e.deDat(c.getString(c.getColumnIndex("gg8")))
                try {
                    d1.st = e.deDat(c.getString(c.getColumnIndex("gg9")))
                } catch (e: Exception) {
                    d1.st = ""
                }

                d1.sv = e.deDat(c.getString(c.getColumnIndex("gg7")))
                d1.txid = e.deDat(c.getString(c.getColumnIndex("ggg")))
                d1.ctype = e.deDat(c.getString(c.getColumnIndex("cc1")))
                d1.txtype = e.deDat(c.getString(c.getColumnIndex("cc2")))
                try {
                    d1.fee = e.deDat(c.getString(c.getColumnIndex("ss4")))
                } catch (e: Exception) {
                }

                d1.txstatus = e.deDat(c.getString(c.getColumnIndex("cc3")))
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4")))
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()

        dList.sortByDescending { it.timestamp }

        return dList
    }

    // Returns the ccc4 rows whose ggg equals the encoded txId. Nothing keeps ggg unique, so
    // several rows can match, and they come back newest first.
    @Throws(Exception::class)
    fun readTXDataByTXid(txId: String): List<TXListDataTx> {
        val dList = ArrayList<TXListDataTx>()
        val db = this.readableDatabase
        val selectQuery = "Select * from ccc4 WHERE ggg = ?"
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(txId)))
        var d1: TXListDataTx
        if (c.moveToFirst()) {
            do {
                d1 = TXListDataTx()
                d1.id = c.getString(c.getColumnIndex("guui5"))
                d1.sf = e.deDat(c.getString(c.getColumnIndex("gg8")))

                // When gg9 is NULL, st becomes an empty string instead of a decoded value.
                if (c.getString(c.getColumnIndex("gg9")) != null) {
                    d1.st = e.deDat(c.getString(c.getColumnIndex("gg9")))
                } else {
                    d1.st = ""
                }

                d1.sv = e.deDat(c.getString(c.getColumnIndex("gg7")))
                d1.txid = e.deDat(c.getString(c.getColumnIndex("ggg")))
                d1.ctype = e.deDat(c.getString(c.getColumnIndex("cc1")))
                d1.txtype = e.deDat(c.getString(c.getColumnIndex("cc2")))
                try {
                    d1.fee = e.deDat(c.getString(c.getColumnIndex("ss4")))
                } catch (e: Exception) {
                }
                d1.txstatus = e.deDat(c.getString(c.getColumnIndex("cc3")))
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4")))
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()
        dList.sortByDescending { it.timestamp }

        return dList
    }

    // Works like readTXDataByTXid with one extra condition: cc1 must equal the encoded coin type,
    // so the same transaction id stored under another coin is not returned.
    @Throws(Exception::class)
    fun readTXDataByTXidCtype(txId: String, ctype: String): List<TXListDataTx> {
        val dList = ArrayList<TXListDataTx>()
        val db = this.readableDatabase
        val selectQuery = "Select * from ccc4 WHERE ggg = ? AND cc1 = ?"
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(txId), e.enDat(ctype)))
        var d1: TXListDataTx
        if (c.moveToFirst()) {
            do {
                d1 = TXListDataTx()
                d1.id = c.getString(c.getColumnIndex("guui5"))
                d1.sf = e.deDat(c.getString(c.getColumnIndex("gg8")))

                if (c.getString(c.getColumnIndex("gg9")) != null) {
                    d1.st = e.deDat(c.getString(c.getColumnIndex("gg9")))
                } else {
                    d1.st = ""
                }

                d1.sv = e.deDat(c.getString(c.getColumnIndex("gg7")))
                d1.txid = e.deDat(c.getString(c.getColumnIndex("ggg")))
                d1.ctype = e.deDat(c.getString(c.getColumnIndex("cc1")))
                d1.txtype = e.deDat(c.getString(c.getColumnIndex("cc2")))
                try {
                    d1.fee = e.deDat(c.getString(c.getColumnIndex("ss4")))
                } catch (e: Exception) {
                }
                d1.txstatus = e.deDat(c.getString(c.getColumnIndex("cc3")))
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4")))
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()
        dList.sortByDescending { it.timestamp }

        return dList
    }

    // Scans all of ccc4 and filters in memory, because the test uses decoded values. id is the
    // plain integer row key, so txId must be a row number as text. With txId "7", only the row
    // whose guui5 is 7 and whose decoded dss4 equals timestamp1 is kept.
    fun readTXDataByTXIdAndDate(txId: String, timestamp1: String): List<TXListDataTx> {
        val dList = ArrayList<TXListDataTx>()
        val db = this.readableDatabase
        val selectQuery = "Select * from ccc4 "
        val c = db.rawQuery(selectQuery, null)
        var d1: TXListDataTx
        if (c.moveToFirst()) {
            do {
                d1 = TXListDataTx()
                // A decoding exception stops filling the row at that field and is swallowed. The
                // later fields keep their defaults, and the row is still tested by the condition
                // below.
                try {
                    d1.id = c.getString(c.getColumnIndex("guui5"))
                    d1.sf = e.deDat(c.getString(c.getColumnIndex("gg8")))
                    d1.st = e.deDat(c.getString(c.getColumnIndex("gg9")))
                    d1.sv = e.deDat(c.getString(c.getColumnIndex("gg7")))
                    d1.txid = e.deDat(c.getString(c.getColumnIndex("ggg")))
                    d1.ctype = e.deDat(c.getString(c.getColumnIndex("cc1")))
                    d1.txtype = e.deDat(c.getString(c.getColumnIndex("cc2")))
                    d1.fee = e.deDat(c.getString(c.getColumnIndex("ss4")))
                    d1.txstatus = e.deDat(c.getString(c.getColumnIndex("cc3")))
                    d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4")))
                } catch (e: Exception) {
                }
                if (d1.id == txId && d1.timestamp == timestamp1) {
                    dList.add(d1)
                }
            } while (c.moveToNext())
        }
        c.close()
        dList.sortByDescending { it.timestamp }

        return dList
    }

    // Filters ccc4 by the encoded coin type in cc1 and returns the rows newest first. A NULL gg9
    // leaves st at the TXListDataTx default rather than setting an empty string.
    fun readTXDataCoin(cType: String): List<TXListDataTx> {
        val dList = ArrayList<TXListDataTx>()
        val db = this.readableDatabase
        val selectQuery = "Select * from ccc4 WHERE cc1 = ?"
        val c = db.rawQuery(selectQuery, arrayOf(e.enDat(cType)))
        var d1: TXListDataTx
        if (c.moveToFirst()) {
            do {
                d1 = TXListDataTx()
                d1.id = c.getString(c.getColumnIndex("guui5"))
                d1.sf = e.deDat(c.getString(c.getColumnIndex("gg8")))
                if (c.getString(c.getColumnIndex("gg9")) != null) {
                    d1.st = e.deDat(c.getString(c.getColumnIndex("gg9")))
                }
                d1.sv = e.deDat(c.getString(c.getColumnIndex("gg7")))
                d1.txid = e.deDat(c.getString(c.getColumnIndex("ggg")))
                d1.ctype = e.deDat(c.getString(c.getColumnIndex("cc1")))
                d1.txtype = e.deDat(c.getString(c.getColumnIndex("cc2")))
                try {
                    d1.fee = e.deDat(c.getString(c.getColumnIndex("ss4")))
                } catch (e: Exception) {
                }
                d1.txstatus = e.deDat(c.getString(c.getColumnIndex("cc3")))
                d1.timestamp = e.deDat(c.getString(c.getColumnIndex("dss4")))
                dList.add(d1)
            } while (c.moveToNext())
        }
        c.close()

        dList.sortByDescending { it.timestamp }

        return dList
    }

    // Removes every fg1 row. It returns true only if at least one row was deleted, so clearing an
    // already empty table gives false.
    fun deleteData(): Boolean {
        val db = this.writableDatabase
        return db.delete("fg1", null, null) > 0
    }

    // Removes every ccc4 row. AUTOINCREMENT keeps counting from the largest id used before, so new
    // rows do not reuse old guui5 values.
    fun deleteDataTX(): Boolean {
        val db = this.writableDatabase
        return db.delete("ccc4", null, null) > 0
    }

    // id is matched against the plain integer key without encoding, so "12" deletes the row whose
    // guui5 is 12. The result is false when no such row exists.
    fun deleteDataTXById(id: String): Boolean {
        val db = this.writableDatabase
        return db.delete("ccc4", "guui5=?", arrayOf(id)) > 0
    }

    // Clears all PIN-lock rows, after which readUserDataPIN returns an empty list.
    fun deleteDataUserPIN(): Boolean {
        val db = this.writableDatabase
        return db.delete("du1", null, null) > 0
    }

    // Clears every tnb4 profile row, including the fields written by updateExtra and
    // updatePrivKeyNeo.
    fun deleteUserData(): Boolean {
        val db = this.writableDatabase
        return db.delete("tnb4", null, null) > 0
    }

    // Clears fg4, the table filled by insertDataClient; it returns false when the table was
    // already empty.
    fun deleteDataClientExchangeListTemp(): Boolean {
        val db = this.writableDatabase
        return db.delete("fg4", null, null) > 0
    }

    // Clears every cc5 row; it returns false when the table was already empty.
    fun deleteTXDataClient(): Boolean {
        val db = this.writableDatabase
        return db.delete("cc5", null, null) > 0
    }

    /**
     * Keeps the seller's record of the trade being confirmed in cc5; its transaction id goes in
     * cc6, where readTXDataClient reads it back as p.
     */
    fun addTXRecordClient(tx: TXListDataTx) {
        // The arguments are positional, so they must follow the order of TXListData's constructor.
        // Note that tx.st is passed ahead of tx.sf here.
        insertTXClient(TXListData(tx.id, tx.st, tx.sf, tx.sv, tx.txid, tx.fee, tx.timestamp))
    }

    // Delegates to deleteTXDataClient, so it clears every cc5 row, not just the most recent
    // record.
    fun removeTXRecordClient(): Boolean {
        return deleteTXDataClient()
    }

    /**
     * Removes the cc5 records sent from the given WWB wallet address.
     */
    fun removeWWB(address: String): Boolean {
        val db = this.writableDatabase
        // The address is encoded before it is compared with gg8, so a match needs the same encoded
        // form that insertTXClient wrote from sf. The result is true when one or more rows were
        // removed.
        return db.delete("cc5", "gg8 = ?", arrayOf(e.enDat(address))) > 0
    }

    // Writes the encoded wallet into a01cc on the profile row whose guui5 matches the encoded uid.
    // When no row matches, only the "Not updated" log message records it.
    fun updateBtcWallet(uid: String, btcWallet: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            cv.put("a01cc", e.enDat(btcWallet))

            // update returns the number of rows changed, not a cursor; 0 means no tnb4 row has
            // this encoded uid.
            val cursor = db.update("tnb4", cv, "guui5 = ?", arrayOf(e.enDat(uid)))
            if (cursor >= 1) {
                Log.v("@@@WWe", " Record updated")
            } else {
                Log.v("@@@WWe", " Not updated")
            }
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateUserData operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Chooses the balance column from the coin code and writes the encoded balance to the profile
    // row matching uid.
    fun updateUserData(uid: String, balance: String, coin: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()

            // Both the subject and each branch are encoded, so a branch is taken only when
            // encoding gives equal output for equal input. With coin "LFX" the balance goes to
            // d215. A coin with no branch leaves cv empty, and SQLiteDatabase.update then throws
            // an IllegalArgumentException, which the catch below logs.
            when (e.enDat(coin)) {
                e.enDat("ETH") -> cv.put("d214", e.enDat(balance))
                e.enDat("BTC") -> cv.put("a03", e.enDat(balance))
                e.enDat("LFX") -> cv.put("d215", e.enDat(balance))
                e.enDat("WWX") -> cv.put("w331", e.enDat(balance))
                e.enDat("WWB") -> cv.put("t311", e.enDat(balance))
                e.enDat("WWB2") -> cv.put("f513", e.enDat(balance))
            }

            val cursor = db.update("tnb4", cv, "guui5 = ?", arrayOf(e.enDat(uid)))
            if (cursor >= 1) {
                Log.v("@@@WWe", " Record updated")
            } else {
                Log.v("@@@WWe", " Not updated")
            }
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateUserData operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Writes the encoded balance into ic1, the column insertUserData fills from publicKey, but
    // only when coin is BTC. For any other coin cv stays empty, update throws, and the catch logs
    // it.
    fun updateUn(uid: String, balance: String, coin: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            if (e.enDat(coin) == e.enDat("BTC")) {
                cv.put("ic1", e.enDat(balance))
            }
            val cursor = db.update("tnb4", cv, "guui5 = ?", arrayOf(e.enDat(uid)))
            if (cursor >= 1) {
                Log.v("@@@WWe", " Record updated")
            } else {
                Log.v("@@@WWe", " Not updated")
            }
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateUn operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Expects at least 50 characters; shorter or empty input returns without touching the
    // database.
    fun updateExtra(Data0: String) {
        if (Data0 != "" && Data0.length >= 50) {
            // Segments are separated by _X_; segments 1, 3 and 4 hold two parts separated by _Y_
            val ex1 = Data0.split("_X_")
            // Segment 2 is never read. Input with fewer than five segments makes these index reads
            // throw before the try block, so that exception reaches the caller instead of the log.
            val ex1aa = ex1[0]
            val ex1a = ex1[1]
            val ex1b = ex1[3]
            val ex1c = ex1[4]
            // A segment without _Y_ splits into a single part. The [1] reads inside the try then
            // throw, the failure is logged, and no column is written.
            val ex1aaa = ex1a.split("_Y_")
            val ex1bbb = ex1b.split("_Y_")
            val ex1ccc = ex1c.split("_Y_")
            try {
                val db = this.writableDatabase
                val cv = ContentValues()
                // Segment 0 and the second parts are encoded twice, matching the double deDat in
                // rud0, rud2, rud6 and rud8. The first parts are encoded once and go into address
                // columns that readUserData decodes once.
                cv.put("ocxz1", e.enDat(e.enDat(ex1bbb[1])))
                cv.put("cxz01", e.enDat(e.enDat(ex1aaa[1])))
                cv.put("x01z", e.enDat(e.enDat(ex1aa)))
                cv.put("lcxz0", e.enDat(e.enDat(ex1ccc[1])))
                // The first part of segment 3 fills c212, d312, c213 and w221; segment 4's first
                // part fills e413 and d313; segment 1's first part fills a02r.
                cv.put("c212", e.enDat(ex1bbb[0]))
                cv.put("d312", e.enDat(ex1bbb[0]))
                cv.put("e413", e.enDat(ex1ccc[0]))
                cv.put("a02r", e.enDat(ex1aaa[0]))
                cv.put("c213", e.enDat(ex1bbb[0]))
                cv.put("w221", e.enDat(ex1bbb[0]))
                cv.put("d313", e.enDat(ex1ccc[0]))

                // There is no WHERE clause, so every tnb4 row receives these values.
                db.update("tnb4", cv, null, null)
                commonLib.appendLog("${sdf.format(Date())} - Successfully updateExtra operation")
            } catch (e: Exception) {
                commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
            }
        }
    }

    // Splits Data0 on _Y_ and needs at least two parts. Without a _Y_, the index read throws
    // before the try block, so the exception reaches the caller.
    fun updatePrivKeyNeo(Data0: String) {

        val ex1a = Data0.split("_Y_")
        val ex1aaa = ex1a[0]
        val ex1bbb = ex1a[1]
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            // The double encoding here matches rud8's double deDat of lcxz0, while e413 is encoded
            // once, like the address updateExtra writes there.
            cv.put("lcxz0", e.enDat(e.enDat(ex1bbb)))
            cv.put("e413", e.enDat(ex1aaa))

            // Updates every tnb4 row, as updateExtra does.
            db.update("tnb4", cv, null, null)
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateExtra operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }


    // Returns one UserData per tnb4 row with only extra0 set, decoding x01z twice to undo the
    // double enDat from updateExtra. Unlike rud6, no try block surrounds the decode.
    fun rud0(): List<UserData> {
        val dList = ArrayList<UserData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from tnb4"
        val c = db.rawQuery(selectQuery, null)
        var d1: UserData
        if (c.moveToFirst()) {
            do {
                d1 = UserData()
                d1.extra0 = e.deDat(e.deDat(c.getString(c.getColumnIndex("x01z"))))
                dList.add(d1)
            } while (c.moveToNext())
        }
        db.close()
        c.close()

        return dList
    }

    // Works like rud0 but for ocxz1. A row whose value fails to decode is skipped by the per-row
    // catch, so the list can be shorter than the number of rows.
    fun rud6(): MutableList<UserData> {
        val dList = ArrayList<UserData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from tnb4"
        val c = db.rawQuery(selectQuery, null)
        var d1: UserData
        if (c.moveToFirst()) {
            do {
                try {
                    d1 = UserData()
                    d1.extra6 = e.deDat(e.deDat(c.getString(c.getColumnIndex("ocxz1"))))
                    dList.add(d1)
                } catch (e: Exception) {
                }
            } while (c.moveToNext())
        }
        db.close()
        c.close()

        return dList
    }

    // Returns one UserData per row with only extra8 set, from lcxz0, which updateExtra and
    // updatePrivKeyNeo both write double-encoded.
    fun rud8(): List<UserData> {
        val dList = ArrayList<UserData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from tnb4"
        val c = db.rawQuery(selectQuery, null)
        var d1: UserData
        if (c.moveToFirst()) {
            do {
                d1 = UserData()
                d1.extra8 = e.deDat(e.deDat(c.getString(c.getColumnIndex("lcxz0"))))
                dList.add(d1)
            } while (c.moveToNext())
        }
        db.close()
        c.close()

        return dList
    }

    // Returns one UserData per row with only extra2 set, from cxz01, which updateExtra fills
    // double-encoded from the second part of segment 1.
    fun rud2(): MutableList<UserData> {
        val dList = ArrayList<UserData>()
        val db = this.readableDatabase
        val selectQuery = "Select * from tnb4"
        val c = db.rawQuery(selectQuery, null)
        var d1: UserData
        if (c.moveToFirst()) {
            do {
                d1 = UserData()
                d1.extra2 = e.deDat(e.deDat(c.getString(c.getColumnIndex("cxz01"))))
                dList.add(d1)
            } while (c.moveToNext())
        }
        db.close()
        c.close()

        return dList
    }

    // Sets pph1 on every tnb4 row, since no WHERE clause is given.
    fun updateImage(path: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            cv.put("pph1", e.enDat(path))
            db.update("tnb4", cv, null, null)
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateImage operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Sets none1 and ai1 on every tnb4 row, since no WHERE clause is given.
    fun updateUsernameWithEmail(name: String, email: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            cv.put("none1", e.enDat(name))
            cv.put("ai1", e.enDat(email))

            db.update("tnb4", cv, null, null)
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateUsernameWithEmail operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Marks every ccc4 row whose ggg matches the encoded TXData with the encoded text Success,
    // which readers decode back into txstatus. When nothing matches, the table is unchanged and
    // only "Not updated" is logged.
    fun updateTX(TXData: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            cv.put("cc3", e.enDat("Success"))
            val cursor = db.update("ccc4", cv, "ggg = ?", arrayOf(e.enDat(TXData)))

            if (cursor >= 1) {
                Log.v("@@@WWe", " Record updated update TX")
            } else {
                Log.v("@@@WWe", " Not updated")
            }

            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateTX operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Replaces the encoded fee on every ccc4 row that shares the transaction id TXData.
    fun updateTXFeePerItem(TXData: String, fee: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            cv.put("ss4", e.enDat(fee))
            val cursor = db.update("ccc4", cv, "ggg = ?", arrayOf(e.enDat(TXData)))

            if (cursor >= 1) {
                Log.v("@@@WWe", " Record updated update TX")
            } else {
                Log.v("@@@WWe", " Not updated")
            }

            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateTXFeePerItem operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Matches hash against guui5, the unencoded integer row key, so it finds a row only by a row
    // number as text, such as "12", which is the value readers return as id.
    fun updateTxFee(fee: String, hash: String) {
        try {
            val cv = ContentValues()
            val db = this.writableDatabase
            cv.put("ss4", e.enDat(fee))
            val cursor = db.update("ccc4", cv, "guui5 = ?", arrayOf(hash))
            if (cursor >= 1) {
                Log.v("@@@WWe", " Record updated")
            } else {
                Log.v("@@@WWe", " Not updated")
            }
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateFee operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    fun updateTXFeeByCoinType(TXData: TXFee) {
        try {
            val cv = ContentValues()
            val db = this.writableDatabase
            cv.put("ss1", e.enDat(TXData.amou))
            cv.put("ss11", e.enDat(TXData.min))
            cv.put("ss2", e.enDat(TXData.note))
            cv.put("ss3", e.enDat(TXData.coin))
            cv.put("dss4", e.enDat(TXData.timestamp)) // Timestamp
            // Updates the cc7 rows whose encoded coin and note both match, rewriting all five
            // columns, including the unchanged coin and note. When no row matches, nothing is
            // added, so a new pair is stored only through insertTXFee.
            val cursor = db.update("cc7", cv, "ss3 = ? AND ss2= ?", arrayOf(e.enDat(TXData.coin), e.enDat(TXData.note)))
            if (cursor >= 1) {
                Log.v("@@@WWe", " Record updated.... haii: ")
            } else {
                Log.v("@@@WWe", " Not updated")
            }
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateTXFeeByCoinType operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Sets i1 on every tnb4 row, since no WHERE clause is given.
    fun updatePin(pin: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            cv.put("i1", e.enDat(pin))
            db.update("tnb4", cv, null, null)
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateImage operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // Writes the encoded status into vk1 on every tnb4 row. insertUserData fills that column from
    // privateKey, and readUserData returns it as privateKey.
    fun updateLockStatus(status: String) {
        try {
            val db = this.writableDatabase
            val cv = ContentValues()
            cv.put("vk1", e.enDat(status))
            db.update("tnb4", cv, null, null)
            db.close()
            commonLib.appendLog("${sdf.format(Date())} - Successfully updateLockStatus")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}")
        }
    }

    // The body is empty, so raising the version passed to the constructor would open an existing
    // file without changing its tables.
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

}
