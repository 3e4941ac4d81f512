/*
 * Runs the caller's part end to end under Robolectric. It writes a settings file into a temporary
 * directory, reads it back through a SettingsWrapper over a FileStore, and parses it with a second
 * wrapper. It then registers a greeting handler on a LoopbackHub and sends that handler one
 * message.
 */
package example

import app.wrapper.SettingsWrapper
import channel.MessageHandler
import engine.LoopbackHub
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.FileStore
import support.ServiceToken

/** The caller's part: reads and parses cached settings, then sends one message. Run: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val dir = Files.createTempDirectory("example").toFile()
        File(dir, "com.crashlytics.settings.json").writeText("""{"settings_version": 3, "cache_duration": 600}""")
        // The !! fails the run if no cached settings are read from the file written just above.
        val json = SettingsWrapper(FileStore(dir)).readCachedSettings()!!
        val settings = SettingsWrapper(13, object : ServiceToken {}).parseSettings(json)
        println("cached settings: $json -> version ${settings.settingsVersion}, cache ${settings.cacheDuration} s")

        val messenger = SettingsWrapper(11, LoopbackHub())
        messenger.registerHandler("greeting", MessageHandler { message, reply ->
            reply.reply(ByteBuffer.wrap("hello, ${Charsets.UTF_8.decode(message!!)}".toByteArray()))
        })
        messenger.sendMessage("greeting", ByteBuffer.wrap("world".toByteArray())) {
            println("reply: ${Charsets.UTF_8.decode(it!!)}")
        }
    }
}
