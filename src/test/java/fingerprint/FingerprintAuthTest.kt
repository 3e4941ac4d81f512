/*
 * Tests FingerprintAuth under Robolectric, with the in-memory AndroidKeyStoreProvider installed in
 * place of the device key store. storePassword acts as the app's save side: it creates a key in
 * that store, encrypts the password with AES/CBC/PKCS7, and writes the Base64 ciphertext and IV
 * into the shared preferences that FingerprintAuth reads. The tests check key store setup,
 * decryption before and after a password is stored, and the object graph built by createGraph.
 */
package fingerprint

import android.content.Context
import android.security.keystore.KeyProperties
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import keygen.KeyGenSpecs
import keystore.AndroidKeyStoreProvider
import keystore.KeyStoreHolder
import java.security.Security
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FingerprintAuthTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val auth = FingerprintAuth().also { it.context = context }

    @Before
    fun installKeyStore() {
        // The check keeps a single provider for the JVM. Security keeps the provider across tests,
        // so its keys, which are held in a static map, outlive each test.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
    }

    /** Stores the password as the app does: encrypted under the key held in the key store, with its IV. */
    private fun storePassword(password: String) {
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        generator.init(KeyGenSpecs.newKeySpecBuilder().setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build())
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, generator.generateKey())
        context.getSharedPreferences(FingerprintAuth.PREFS, Context.MODE_PRIVATE).edit()
            .putString("fingmySmartControlPassword", Base64.encodeToString(cipher.doFinal(password.toByteArray()), Base64.DEFAULT))
            .putString("fing_ivmySmartControlPassword", Base64.encodeToString(cipher.iv, Base64.DEFAULT))
            .commit()
    }

    @Test
    fun initCryptoSetsUpTheKeyStoreAndCipher() {
        auth.initCrypto()
        assertEquals("AndroidKeyStore", KeyStoreHolder.instance().type)
    }

    @Test
    fun decryptsTheStoredPasswordUnderTheKeptKey() {
        auth.initCrypto()
        val missing = assertThrows(Throwable::class.java) { auth.decryptPassword() }
        assertTrue(missing.message!!.endsWith("code: -5"))
        storePassword("hunter2")
        assertEquals("hunter2", auth.decryptPassword())
        // A second decrypt gives the same result, so reading the password does not consume the
        // stored ciphertext or IV.
        assertEquals("hunter2", auth.decryptPassword())
    }

    @Test
    fun createGraphSharesTheMemoizedProducts() {
        assertThrows(IllegalStateException::class.java) { FingerprintAuth().createGraph() }
        val graph = auth.createGraph().combinerProvider!!.get() as List<*>
        // The graph list holds the repository, assembler and wiring lists first, and the number 10
        // at index 3. The assertSame checks show one memoized product shared by all three lists.
        val (repository, assembler, wiring) = graph.map { it as? List<*> }
        assertEquals(10, graph[3])
        assertSame(repository!![3], repository[4])
        assertSame(repository[3], wiring!![1])
        assertSame(repository[3], assembler!![2])
        val combiner = repository[2] as List<*>
        assertSame(context, combiner[0])
        assertEquals(listOf(25), combiner[2])
    }
}
