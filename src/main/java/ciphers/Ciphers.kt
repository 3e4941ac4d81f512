/*
 * Obtains javax.crypto Cipher instances for a transformation, either from one given provider or
 * through the default provider search.
 */
package ciphers

import java.security.Provider
import javax.crypto.Cipher

interface CipherSource {
    fun getProviderCipher(transformation: String?): Any
}

/** Makes a cipher from the provider, or from the default providers when it is null. */
class ProviderFactory {
    /**
     * With a provider, only that provider is asked, so a transformation it lacks raises
     * NoSuchAlgorithmException even if another provider has it.
     */
    fun create(transformation: String?, provider: Provider?): Any =
        if (provider == null) Cipher.getInstance(transformation) else Cipher.getInstance(transformation, provider)
}
