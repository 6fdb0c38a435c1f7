package androidx.core.app.util

import java.security.MessageDigest

object EncodeUtils {

    /**
     * SHA-256 of the three values as 64 hex characters, the most Play takes as an obfuscated
     * account id. The time makes each call's id different.
     */
    @JvmStatic
    fun doSign(productId: String, googleId: String, timeMillis: Long): String {
        val digest = MessageDigest.getInstance("SHA-256").digest("$productId|$googleId|$timeMillis".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
