// Stand-in for the engine's message hub, a host program that is not rebuilt here: routes the
// messages between the handlers registered in this process.
package engine

import channel.MessageHandler
import channel.QueueOptions
import channel.ReplyCallback
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import support.ServiceToken

class LoopbackHub : MessageHub {
    private class TaskQueue : ServiceToken {
        val executor = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
    }

    private val handlers = ConcurrentHashMap<String, Pair<MessageHandler, ServiceToken?>>()

    override fun makeTaskQueue(options: QueueOptions): ServiceToken = TaskQueue()

    override fun setHandler(channel: String, handler: MessageHandler?, queue: ServiceToken?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler to queue
    }

    override fun send(channel: String, message: ByteBuffer?, reply: ReplyCallback?) {
        val (handler, queue) = handlers[channel] ?: return run { reply?.reply(null) }
        val task = Runnable { handler.onMessage(message) { reply?.reply(it) } }
        if (queue is TaskQueue) queue.executor.execute(task) else task.run()
    }
}
