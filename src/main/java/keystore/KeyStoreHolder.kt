/*
 * Exposes FingerprintAuth's key store to Java callers through a static method.
 */
package keystore

import fingerprint.FingerprintAuth
import java.security.KeyStore

object KeyStoreHolder {
    /** The key store that FingerprintAuth.initCrypto assigned. */
    @JvmStatic
    fun instance(): KeyStore = FingerprintAuth.keyStore
}
