/*
 * Gathers helpers for fingerprint key setup: the key purposes, a spec builder for the secret key
 * that FingerprintAuth names, the keyguard service lookup and an exception's message.
 */
package keygen

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import fingerprint.FingerprintAuth

/** The secret key's spec, and the services FingerprintAuth looks up. */
object KeyGenSpecs {
    /** The key's purposes. */
    @JvmStatic
    fun prepareKeySpec() = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT

    /**
     * The builder is keyed by FingerprintAuth.SECRET_KEY_NAME and allows both encryption and
     * decryption, the two purposes that prepareKeySpec combines with or.
     */
    @JvmStatic
    fun newKeySpecBuilder() = KeyGenParameterSpec.Builder(FingerprintAuth.SECRET_KEY_NAME, prepareKeySpec())

    /**
     * The return type is Any? because getSystemService can return null when the service is not
     * available.
     */
    @JvmStatic
    fun keyguardServiceOf(context: Context): Any? = context.getSystemService(Context.KEYGUARD_SERVICE)

    @JvmStatic
    fun messageOf(e: Throwable) = e.message
}
