/*
 * Each RSAGen generates its 1024-bit key pair in its constructor, so creating one does the key
 * work at once. Both getters return keys of that same pair.
 */
package com.solrelix.obc.wowoo

import java.io.File
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A fresh RSA key pair per instance, and a writer for its encoded keys. */
class RSAGen {
    private val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    fun getPublicKey(): PublicKey = pair.public

    fun getPrivateKey(): PrivateKey = pair.private

    /** Writes key to path when its folder exists; a failure is only logged. */
    fun writeToFile(path: String, key: ByteArray) {
        try {
            // writeBytes replaces any existing file at path.
            File(path).writeBytes(key)
        } catch (e: Exception) {
            // The log line starts with the current time in sdf's yyyyMMdd_HHmmss form.
            CommonLibrary().appendLog("${sdf.format(Date())} - ${javaClass.simpleName} ${e.message}")
        }
    }
}
