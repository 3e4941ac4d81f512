/*
 * Decrypts a password stored in shared preferences with an AES key held in the Android keystore,
 * and separately builds a Dependencies object graph. The context property must be set first.
 * initCrypto must then run before decryptPassword, because it fills the companion's lateinit key
 * generator and cipher, which every instance shares. decryptPassword reads Base64 ciphertext and
 * IV from the PREFS file, creates the key under SECRET_KEY_NAME when absent, initializes the
 * AES/CBC/PKCS7 cipher and returns the UTF-8 plaintext. createGraph does not touch the crypto
 * state.
 */
package fingerprint

import android.app.KeyguardManager
import android.content.Context
import android.content.SharedPreferences
import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import app.AppContext
import assembly.Assembler
import combine.Combiner
import di.Bindings
import di.Dependencies
import factory.ValueFactory
import indexed.IndexedFactory
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import keygen.KeyGenSpecs
import keystore.KeyStoreHolder
import provider.ConnectionProvider
import provider.ServiceProvider
import repository.AuthRepository
import suppliers.Suppliers
import transform.Transformer
import wiring.Wiring

class FingerprintAuth {
    /**
     * Must be set before any method is called. createGraph throws IllegalStateException when it is
     * null, while decryptPassword and initCrypto fail on their !! with NullPointerException.
     */
    var context: Context? = null

    /**
     * Builds a new Dependencies on each call. The same bindings, connectionProvider, transformer
     * and first combiner objects are passed into several constructors, so those consumers share
     * one instance of each within a graph.
     */
    fun createGraph(): Dependencies {
        // Copying into a local gives a non-null Context for the rest of the method, and a missing
        // context fails here before any object is built.
        val context = context
                ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        val dependencies = Dependencies()
        val bindings = Suppliers.memoize(Bindings.INSTANCE)
        dependencies.bindingsProvider = bindings
        val appContext = AppContext(context)
        dependencies.appContext = appContext
        // Two separate IndexedFactory objects are made: the one built with 0 goes unwrapped into
        // ConnectionProvider, and the one built with 1 is wrapped by Suppliers.memoize for
        // Transformer.
        val indexedFactory = IndexedFactory(appContext, 0)
        val connectionProvider = Suppliers.memoize(
            ConnectionProvider(
                appContext,
                indexedFactory,
                false
            )
        )
        dependencies.connectionProvider = connectionProvider

        val serviceProvider = ServiceProvider(21, appContext)
        dependencies.serviceProvider = serviceProvider
        val indexedLazy = Suppliers.memoize(IndexedFactory(appContext, 1))
        val transformer =
            Suppliers.memoize(Transformer(serviceProvider, 20, indexedLazy))
        dependencies.transformerProvider = transformer

        // This Combiner only feeds the three objects below; the Combiner stored in dependencies is
        // a second one built from them.
        val combiner = Combiner(
            appContext,
            transformer,
            ValueFactory(25),
            21
        )
        val authRepository =
            AuthRepository(bindings, connectionProvider, combiner, transformer, transformer)
        val assembler = Assembler(
            appContext,
            connectionProvider,
            transformer,
            combiner,
            bindings,
            transformer,
            transformer
        )
        val wiring = Wiring(bindings, transformer, combiner, transformer)
        dependencies.combinerProvider = Suppliers.memoize(
            Combiner(
                authRepository,
                assembler,
                wiring,
                10
            )
        )
        return dependencies
    }

    /**
     * Returns the decrypted password, or null when a keystore or key error occurs while preparing
     * the cipher. It throws a Throwable when either preference is missing, when key creation
     * fails, or on block-size or padding errors. Uses the companion's mKeyGenerator and mCipher,
     * so initCrypto must have run.
     */
    fun decryptPassword(): String? {
        val context = context
        val sharedPref = context!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        val encStr = sharedPref.getString(KEY_NAME_PW, null)
        val ivStr = sharedPref.getString(KEY_NAME_IV, null)

        // Both stored values are needed; if either is absent the call aborts with code -5 and both
        // values in the message, e.g. "encStr: null".
        if (encStr == null || ivStr == null) {
            throw newError(
                "-5",
                "Secret Key not set., encStr: $encStr, ivStr: $ivStr"
            )
        }

        // Set false only by the four caught key-creation exceptions below, each paired with its
        // own message.
        var success = true
        var keyCreationErrorMsg = ""

        // create the secret key in the keystore, unless it holds one under the alias already
        try {
            KeyStoreHolder.instance().load(null)
            KeyGenSpecs.prepareKeySpec()
            val builder = KeyGenSpecs.newKeySpecBuilder()
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            // The spec allows CBC blocks with PKCS7 padding to match the cipher from initCrypto.
            // The generator is initialized on every call, but a key is generated only when the
            // alias is absent, so an existing key is reused.
            mKeyGenerator.init(
                builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )
            if (!KeyStoreHolder.instance().containsAlias(SECRET_KEY_NAME)) mKeyGenerator.generateKey()
        } catch (e: NoSuchAlgorithmException) {
            success = false
            keyCreationErrorMsg = "Failed to create key:  NoSuchAlgorithmException"
        } catch (e: InvalidAlgorithmParameterException) {
            success = false
            keyCreationErrorMsg = "Failed to create key:  InvalidAlgorithmParameterException"
        } catch (e: CertificateException) {
            success = false
            keyCreationErrorMsg = "Failed to create key:  CertificateException"
        } catch (e: IOException) {
            success = false
            keyCreationErrorMsg = "Failed to create key:  IOException"
        }

        if (!success) {
            Log.e(TAG, keyCreationErrorMsg)
            // Rethrown with a null code, so the message reads e.g. "Failed to create key:
            // IOException, code: null".
            throw newError(null, keyCreationErrorMsg)
        }

        if (success) {
            // Any of the caught keystore or key errors, including a permanently invalidated key,
            // is logged and becomes a null return instead of an exception.
            try {
                KeyStoreHolder.instance().load(null)
                // A null key or a value that is not a SecretKey makes this cast throw, and that
                // exception is not among those caught below.
                val key = KeyStoreHolder.instance().getKey(SECRET_KEY_NAME, null) as SecretKey

                val context = context
                val sharedPreferences =
                    context!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                val savedIvStr =
                    sharedPreferences.getString(KEY_NAME_IV, null)
                val iv = Base64.decode(savedIvStr, Base64.DEFAULT)
                mCipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            } catch (e: KeyPermanentlyInvalidatedException) {
                Log.e(TAG, "KeyPermanentlyInvalidatedException: " + KeyGenSpecs.messageOf(e))
                return null
            } catch (e: KeyStoreException) {
                Log.e(TAG, "KeyStoreException: " + e.message)
                return null
            } catch (e: CertificateException) {
                Log.e(TAG, "CertificateException: " + e.message)
                return null
            } catch (e: UnrecoverableKeyException) {
                Log.e(TAG, "UnrecoverableKeyException: " + e.message)
                return null
            } catch (e: IOException) {
                Log.e(TAG, "IOException: " + e.message)
                return null
            } catch (e: NoSuchAlgorithmException) {
                Log.e(TAG, "NoSuchAlgorithmException: " + e.message)
                return null
            } catch (e: InvalidKeyException) {
                Log.e(TAG, "InvalidKeyException: " + e.message)
                return null
            } catch (e: InvalidAlgorithmParameterException) {
                Log.e(TAG, "InvalidAlgorithmParameterException: " + e.message)
                return null
            }

            var res: String?
            try {
                val enc = Base64.decode(encStr, Base64.DEFAULT)
                val initVector = Base64.decode(ivStr, Base64.DEFAULT)

                // The cipher is initialized again, now with loadSecretKey() and the IV decoded
                // from ivStr; doFinal uses this later initialization.
                mCipher.init(Cipher.DECRYPT_MODE, loadSecretKey(), IvParameterSpec(initVector))
                // Decrypts the whole ciphertext in one call and strips the PKCS7 padding; a wrong
                // key usually shows up as BadPaddingException.
                val result = mCipher.doFinal(enc)
                res = String(result, Charsets.UTF_8)
            } catch (e: IllegalBlockSizeException) {
                // Both decryption errors are rethrown with a null code, e.g. "Error bad padding,
                // code: null".
                throw newError(null, "Error String is too big")
            } catch (e: BadPaddingException) {
                throw newError(null, "Error bad padding")
            }
            return res
        } else {
            return null
        }
    }

    /**
     * Fills the companion's keyStore, mKeyGenerator and mCipher for every instance; failure to
     * obtain any of them is wrapped in a RuntimeException. Must run before decryptPassword.
     */
    fun initCrypto() {
        Log.v(TAG, "Init FingerprintAuth")
        val packageName = context!!.packageName
        val mKeyguardManager = KeyGenSpecs.keyguardServiceOf(context!!) as KeyguardManager
        val mFingerprintManager =
            context!!.applicationContext.getSystemService(FingerprintManager::class.java)
        val prefs: SharedPreferences = context!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Only preference names are logged, at verbose level, formatted like "[key: a, key: b]";
        // stored values are not.
        Log.v(
            TAG,
            "All keys in fingerprint prefs: " + prefs.all.keys.map { key -> "key: $key" }
        )

        try {
            // Using the AndroidKeyStore provider makes generated AES keys live in that keystore,
            // where decryptPassword later looks them up by alias.
            mKeyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get an instance of KeyGenerator", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get an instance of KeyGenerator", e)
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to get an instance of KeyStore", e)
        }

        try {
            // The transformation becomes "AES/CBC/PKCS7Padding", the same block mode and padding
            // the key spec allows in decryptPassword.
            mCipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7
            )
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get an instance of Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get an instance of Cipher", e)
        }
    }

    /**
     * Its lateinit fields live for the process and are shared by all FingerprintAuth instances.
     * Reading one before initCrypto assigns it throws UninitializedPropertyAccessException.
     */
    companion object {
        private const val TAG = "FingerprintAuth"

        const val PREFS = "FingerSPref"
        /**
         * Preference keys in the PREFS file for the Base64 ciphertext and the Base64 IV.
         */
        private const val KEY_NAME_PW = "fingmySmartControlPassword"
        private const val KEY_NAME_IV = "fing_ivmySmartControlPassword"
        /**
         * Keystore alias of the AES key that decryptPassword creates when absent and loadSecretKey
         * reads.
         */
        const val SECRET_KEY_NAME = "CordovaTouchPlugin"

        lateinit var keyStore: KeyStore
        private lateinit var mKeyGenerator: KeyGenerator
        private lateinit var mCipher: Cipher

        /**
         * Returns a plain Throwable, not an Exception, so handlers catching only Exception miss
         * it. Code "-5" with message "m" yields "m, code: -5".
         */
        private fun newError(code: String?, msg: String): Throwable {
            return Throwable("$msg, code: $code")
        }

        /**
         * Returns the key under SECRET_KEY_NAME, or null after logging when the store cannot be
         * loaded or the key cannot be recovered. A cast failure is not caught and propagates.
         */
        private fun loadSecretKey(): SecretKey? {
            try {
                KeyStoreHolder.instance().load(null)
                val key = KeyStoreHolder.instance().getKey(SECRET_KEY_NAME, null)
                return key as SecretKey
            } catch (e: KeyPermanentlyInvalidatedException) {
                Log.e(TAG, "KeyPermanentlyInvalidatedException: " + KeyGenSpecs.messageOf(e))
            } catch (e: KeyStoreException) {
                Log.e(TAG, "KeyStoreException: " + e.message)
            } catch (e: CertificateException) {
                Log.e(TAG, "CertificateException: " + e.message)
            } catch (e: NoSuchAlgorithmException) {
                Log.e(TAG, "NoSuchAlgorithmException: " + e.message)
            } catch (e: UnrecoverableKeyException) {
                Log.e(TAG, "UnrecoverableKeyException: " + e.message)
            } catch (e: IOException) {
                Log.e(TAG, "IOException: " + e.message)
            }
            return null
        }
    }
}
