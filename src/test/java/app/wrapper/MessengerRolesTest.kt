/*
 * Checks kind 11 of SettingsWrapper as a Messenger over an in-process LoopbackHub, covering
 * per-channel handlers, replies through callbacks and a queued handler on its own thread. It also
 * checks kind 12, which maps a permission reply to a ChannelResult.
 */
package app.wrapper

import channel.ChannelResult
import channel.MessageHandler
import engine.LoopbackHub
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessengerRolesTest {
    /**
     * A fresh messenger and a fresh received list are created for each test, so handlers from one
     * test never reach another.
     */
    private val messenger = SettingsWrapper(11, LoopbackHub())
    private val received = ArrayList<String>()

    /** Records each message and replies with it in capitals. */
    private val upper = MessageHandler { message, reply ->
        val text = Charsets.UTF_8.decode(message!!).toString()
        received.add(text)
        reply.reply(ByteBuffer.wrap(text.uppercase().toByteArray()))
    }

    /**
     * Sends the text and blocks up to five seconds for the reply; a null reply buffer comes back
     * as null, and a missing reply fails the test with a timeout.
     */
    private fun send(channel: String, text: String): String? {
        val answer = CompletableFuture<ByteBuffer?>()
        messenger.sendMessage(channel, ByteBuffer.wrap(text.toByteArray())) { answer.complete(it) }
        return answer.get(5, TimeUnit.SECONDS)?.let { Charsets.UTF_8.decode(it).toString() }
    }

    @Test
    fun routesMessagesToTheRegisteredHandler() {
        messenger.registerHandler("echo", upper)
        assertEquals("HI", send("echo", "hi"))
        // sendMessageNoReply still delivers the message to the handler, and the handler's reply
        // goes nowhere.
        messenger.sendMessageNoReply("echo", ByteBuffer.wrap("quiet".toByteArray()))
        assertEquals(listOf("hi", "quiet"), received)
        // Registering null removes the handler; messages to the removed channel, or to one never
        // registered, get a null reply and are not recorded.
        messenger.registerHandler("echo", null)
        assertNull(send("echo", "gone"))
        assertNull(send("nobody", "hello"))
        assertEquals(listOf("hi", "quiet"), received)
    }

    @Test
    fun runsAQueuedHandlerOnItsQueue() {
        val thread = CompletableFuture<Thread>()
        messenger.registerQueuedHandler("queued", { message, reply ->
            thread.complete(Thread.currentThread())
            upper.onMessage(message, reply)
        }, messenger.getFuture())
        assertEquals("QUEUE", send("queued", "queue"))
        assertNotEquals(Thread.currentThread(), thread.get())
    }

    @Test
    fun reportsThePermissionReply() {
        val reported = ArrayList<Any?>()
        val result = object : ChannelResult {
            override fun success(result: Any?) { reported.add(result) }
            override fun error(code: String, message: String?, details: Any?) { reported.add(code) }
        }
        val listener = SettingsWrapper(12, result)
        // complete passes the granted flag to success, while fail reports the
        // permissionRequestInProgress error code.
        listener.complete(true)
        listener.complete(false)
        listener.fail()
        assertEquals(listOf(true, false, "permissionRequestInProgress"), reported)
    }
}
