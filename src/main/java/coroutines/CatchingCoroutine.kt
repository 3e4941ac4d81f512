/*
 * Calls fetch(true), turns any non-cancellation failure into a Failure carrying
 * errorCodeSource()'s code, and pairs the outcome with true.
 */
package coroutines

import kotlin.coroutines.cancellation.CancellationException

suspend fun Provider2.catchingCoroutine() = runCatching {
    fetch(true)
}.getOrElse { throwable ->
    if (throwable is CancellationException) throw throwable
    Failure(errorCodeSource().readCode(), throwable)
}.let { Pair(it, true) }
