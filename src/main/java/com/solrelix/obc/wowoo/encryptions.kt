/*
 * Sets up one AES cipher so that encr and dencr undo each other. encr UTF-8 encodes, encrypts with
 * padding, then Base64url-encodes; dencr reverses those steps in the opposite order. enDat and
 * deDat are the same functions under the names used for database values. Each call gets a new
 * Cipher, so no cipher state is shared between calls.
 */
package com.solrelix.obc.wowoo

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encoding of the values sent to the wallet server (encr/dencr) and of the values kept in the
 * local database (enDat/deDat): AES-128/ECB/PKCS5 under a fixed key, then URL-safe Base64 with no
 * padding. The same input always gives the same output, so stored values can be looked up by
 * their encoded form, and the output has no '+', '/', '=' or ',' (it goes into query strings and
 * into comma-split replies). The server uses the same scheme.
 */
class encryptions {

    /**
     * The 32-byte SHA-256 digest is cut to its first 16 bytes, which sizes this as an AES-128 key.
     */
    private val key = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest("wowoo-portal".toByteArray()).copyOf(16), "AES")

    fun encr(plain: String?): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // A null input is encrypted as an empty string, so encr(null) and encr("") give the same
        // output.
        return Base64.getUrlEncoder().withoutPadding()
            .encodeToString(cipher.doFinal((plain ?: "").toByteArray(Charsets.UTF_8)))
    }

    /** An empty or null value decodes to "". */
    fun dencr(coded: String?): String {
        if (coded.isNullOrEmpty()) return ""
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key)
        // Text not produced by encr makes either the URL decoder or doFinal throw, and dencr does
        // not catch that.
        return String(cipher.doFinal(Base64.getUrlDecoder().decode(coded)), Charsets.UTF_8)
    }

    fun enDat(plain: String?): String = encr(plain)

    fun deDat(coded: String?): String = dencr(coded)
}
