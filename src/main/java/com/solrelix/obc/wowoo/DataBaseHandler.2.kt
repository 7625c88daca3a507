package com.solrelix.obc.wowoo

/**
 * These strings name database tables and columns, so changing any value points existing installs
 * at a different table or column and their stored data is no longer found.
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
 * Renaming the database file makes the app open a new empty database instead of the existing one.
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
 * This single top-level instance is created once, when the file's declarations are first used, and
 * is shared by every caller in the package.
 */
val e = encryptions()
