/*
 * Declares byte-buffer messaging. Handlers registered per channel name receive each message with a
 * reply callback. Senders may pass a reply callback, and a queued registration ties its handler to
 * a task-queue token. ChannelResult returns a method-call outcome as a success or an error.
 */
package channel

import java.nio.ByteBuffer
import support.ServiceToken

/** The options of a task queue. */
class QueueOptions

fun interface ReplyCallback {
    fun reply(reply: ByteBuffer?)
}

fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback)
}

interface Messenger {
    fun getFuture(): ServiceToken
    fun registerHandler(channel: String, handler: MessageHandler?)
    fun registerQueuedHandler(channel: String, handler: MessageHandler?, queue: ServiceToken?)
    fun sendMessage(channel: String, byteBuffer: ByteBuffer?, reply: ReplyCallback?)
    fun sendMessageNoReply(channel: String, byteBuffer: ByteBuffer?)
}

/** The result of a method call, handed in by the engine. */
interface ChannelResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
}
