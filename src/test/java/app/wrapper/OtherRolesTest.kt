/*
 * Checks the remaining roles of SettingsWrapper, each picked by kind: 16 reports profile install
 * results, 17 gives item bounds, 20 makes ciphers and 21 encodes JSON. It also covers the static
 * key-byte wrapper, group counting and the single-lambda form that collects a flow.
 */
package app.wrapper

import android.content.BroadcastReceiver
import android.widget.FrameLayout
import android.view.View
import androidx.profileinstaller.ProfileInstallReceiver
import ciphers.ProviderFactory
import crypto.KeyAccessToken
import flow.Collector
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import json.EncoderConfig
import keybytes.ByteSequence
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import recycler.ItemLayoutManager
import recycler.ItemLayoutParams

@RunWith(RobolectricTestRunner::class)
class OtherRolesTest {
    @Test
    fun reportsTheInstallResult() {
        val receiver = ProfileInstallReceiver()
        // Gives the receiver a pending result, which setResultCode needs when no real broadcast is
        // being delivered.
        receiver.setPendingResult(BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0))
        val listener = SettingsWrapper(16, receiver)
        // Each result sets the receiver's result code; code 1 logs RESULT_INSTALL_SUCCESS, and
        // code 7 logs RESULT_IO_EXCEPTION with the given throwable.
        listener.onInstallResult(1, null)
        assertEquals(1, receiver.resultCode)
        listener.onInstallResult(7, IOException("disk"))
        assertEquals(7, receiver.resultCode)
        // logDiagnostic adds one ProfileInstaller log entry with no throwable, the third in the
        // expected list.
        listener.logDiagnostic()
        val logs = ShadowLog.getLogsForTag("ProfileInstaller").map { it.msg to it.throwable?.message }
        assertEquals(listOf("RESULT_INSTALL_SUCCESS" to null, "RESULT_IO_EXCEPTION" to "disk", "DIAGNOSTIC_PROFILE_IS_COMPRESSED" to null), logs)
    }

    @Test
    fun givesTheBoundsOfAChild() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // With top padding 10 and bottom padding 20 on a parent 300 high, the parent start is 10
        // and the end is 300 - 20 = 280.
        parent.setPadding(0, 10, 0, 20)
        parent.layout(0, 0, 100, 300)
        val child = View(parent.context)
        parent.addView(child)
        child.layoutParams = ItemLayoutParams(50, 20).apply {
            decorInsets.set(0, 4, 0, 4)
            setMargins(0, 8, 0, 8)
        }
        // The child's top and bottom are both 100, so the top edge is 100 - 8 margin - 4 inset =
        // 88 and the bottom edge is 100 + 8 + 4 = 112.
        child.layout(0, 100, 50, 100)
        val bounds = SettingsWrapper(17, ItemLayoutManager(parent))
        assertEquals(88, bounds.getTopEdge(child))
        assertEquals(112, bounds.getBottomEdge(child))
        assertEquals(280, bounds.getParentEnd())
        assertEquals(10, bounds.getParentStart())
        assertSame(child, bounds.getChildAt(0))
    }

    @Test
    fun wrapsACopyOfTheKeyBytesOnlyWithAToken() {
        val bytes = byteArrayOf(1, 2, 3)
        // The wrapper copies the bytes, so changing bytes[0] afterwards leaves the key unchanged;
        // a null token makes the call throw NullPointerException.
        val key = SettingsWrapper.getKeyBytes(bytes, KeyAccessToken()).target as ByteSequence
        bytes[0] = 9
        assertArrayEquals(byteArrayOf(1, 2, 3), key.toByteArray())
        assertThrows(NullPointerException::class.java) { SettingsWrapper.getKeyBytes(bytes, null) }
    }

    @Test
    fun makesACipherFromTheFirstProviderThatCan() {
        // This registered provider holds no cipher, so the source must still return a working
        // cipher from some other provider.
        val empty = object : Provider("GmsCore_OpenSSL", "1", "holds no cipher") {}
        Security.addProvider(empty)
        try {
            val source = SettingsWrapper(20, ProviderFactory())
            val cipher = source.getProviderCipher("AES/CBC/PKCS5Padding") as Cipher
            assertNotEquals(empty.name, cipher.provider.name)
            val key = SecretKeySpec(ByteArray(16), "AES")
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(ByteArray(16)))
            val sealed = cipher.doFinal("secret".toByteArray())
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(ByteArray(16)))
            assertEquals("secret", String(cipher.doFinal(sealed)))
            // An unknown transformation surfaces NoSuchAlgorithmException rather than a null
            // result.
            assertThrows(NoSuchAlgorithmException::class.java) { source.getProviderCipher("Nothing/At/All") }
        } finally {
            // Removing the provider in finally keeps it out of later tests in the same JVM.
            Security.removeProvider(empty.name)
        }
    }

    private class Point(val x: Int, val label: String?)

    @Test
    fun encodesObjectsAsJson() {
        val point: (Any, json.JsonEncodingContext) -> Unit = { p, context ->
            p as Point
            context.add("x", p.x).add("label", p.label)
        }
        /**
         * Point uses an object encoder, StringBuilder a value encoder that writes its text, and
         * every other class an empty fallback; null fields are skipped.
         */
        val config = EncoderConfig(mapOf(Point::class.java to point), mapOf(StringBuilder::class.java to { v, c -> c.add(v.toString()) }), { _, _ -> }, true)
        val encoder = SettingsWrapper(21, config)
        /**
         * Point(1, null) drops its label, the map's null entry n is dropped, and StringBuilder b
         * is written as a JSON string.
         */
        assertEquals("""[{"x":1},{"a":"b"},true]""", encoder.toJsonString(listOf(Point(1, null), mapOf("a" to StringBuilder("b"), "n" to null), true)))
        /**
         * When an encoder throws IOException, toJsonString returns what was written so far, here
         * an object left unclosed.
         */
        val failing = EncoderConfig(mapOf(), mapOf(), { _, context -> context.add("x", 1); throw IOException("broken") }, false)
        assertEquals("""{"x":1""", SettingsWrapper(21, failing).toJsonString(Any()))
    }

    @Test
    fun collectsTheFlowInItsOwnContextOnly() = runBlocking {
        val values = ArrayList<Any?>()
        val collector = object : Collector {
            override suspend fun emit(value: Any?) { values.add(value) }
        }
        var kept: Collector? = null
        // The lambda is the flow body, with the collector as its receiver, and kept holds that
        // collector so it can emit again later.
        SettingsWrapper { emit(1); emit(2); kept = this }.collectFlow(collector)
        assertEquals(listOf<Any?>(1, 2), values)
        // Once collection has ended, the kept collector rejects emission with
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { kept!!.emit(3) } }
        // The runBlocking body must end in Unit so the test method returns void, as JUnit
        // requires.
        Unit
    }

    @Test
    fun countsCompleteGroups() {
        // countGroups counts complete groups, so 7 with size 3 and 6 with size 3 both give 2,
        // while a size of 0 gives 4 for a count of 3.
        assertEquals(2, SettingsWrapper.countGroups(7, 3))
        assertEquals(2, SettingsWrapper.countGroups(6, 3))
        assertEquals(4, SettingsWrapper.countGroups(3, 0))
    }
}
