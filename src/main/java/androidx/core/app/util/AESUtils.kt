package androidx.core.app.util

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES for the wire: a request body sent with encryption on, and its answer, travel as Base64 of
 * AES/CBC/PKCS5Padding under the SDK's key.
 */
object AESUtils {
    private const val KEY = "SeaHorseSdkAesK1"
    private const val IV = "SeaHorseSdkAesIv"

    @JvmStatic
    fun encrypt(data: String): String {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(data: String): String {
        return String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data.trim(), Base64.NO_WRAP)), Charsets.UTF_8)
    }

    private fun cipher(mode: Int): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
        return cipher
    }
}
