/*
 * Declares the engine's side of messaging: creating task queues, setting or clearing a channel's
 * handler with an optional queue, and sending with an optional reply.
 */
package engine

import channel.MessageHandler
import channel.QueueOptions
import channel.ReplyCallback
import java.nio.ByteBuffer
import support.ServiceToken

/** The engine side of the messenger. */
interface MessageHub {
    fun makeTaskQueue(options: QueueOptions): ServiceToken
    fun setHandler(channel: String, handler: MessageHandler?, queue: ServiceToken?)
    fun send(channel: String, message: ByteBuffer?, reply: ReplyCallback?)
}
