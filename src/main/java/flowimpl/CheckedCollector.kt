/*
 * Guards a downstream collector so that values pass through only while collection is open, and
 * only from the coroutine context fixed at construction. Once releaseIntercepted is called the
 * guard is closed for good, because released is never reset.
 */
package flowimpl

import flow.Collector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** Passes each value on while it is emitted in the collecting coroutine's [context]. */
class CheckedCollector(private val collector: Collector, private val context: CoroutineContext) : Collector {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        // After releaseIntercepted, any emit fails with IllegalStateException, including one from
        // a collector reference kept past the end of collection.
        check(!released) { "Emission after the flow's collection ended" }
        // The whole current context is compared, so emitting from a different job or dispatcher
        // also fails.
        check(coroutineContext == context) { "Emission from another context than the collector's" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
