/*
 * Supports handing surface outputs to a processor. An output carries a volatile, one-way closed
 * flag. The processor owns an executor, a released flag and a thread-safe output list.
 * executeSafely turns an executor's rejection into a fallback runnable supplied by the caller,
 * instead of an exception.
 */
package processing

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/** A surface output that can be closed. */
class SurfaceOutputHandle {
    /**
     * The field is volatile so that a close on one thread is seen by readers on others; the setter
     * is private and only close sets the flag, so a closed output never reopens.
     */
    @Volatile
    var closed = false
        private set

    fun close() {
        closed = true
    }
}

/** Processes the outputs handed to it on its executor. */
class SurfaceProcessor(private val executor: Executor) {
    @JvmField val released = AtomicBoolean()
    @JvmField val outputs = CopyOnWriteArrayList<SurfaceOutputHandle>()

    /** Runs the task on the executor, or [onFailure] when the executor rejects it. */
    fun executeSafely(task: Runnable, onFailure: Runnable) {
        try {
            executor.execute(task)
        } catch (e: RejectedExecutionException) {
            onFailure.run()
        }
    }
}

fun interface DeferredAction {
    fun run()
}
