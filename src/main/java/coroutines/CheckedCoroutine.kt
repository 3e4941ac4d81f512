/*
 * Calls fetch(isCritical) and pairs the outcome with isCritical. A failure other than cancellation
 * becomes a Failure: it gets the given code when not critical, or the code read from
 * errorCodeSource() when critical. Cancellation is rethrown so it still propagates.
 */
package coroutines

import kotlin.coroutines.cancellation.CancellationException

suspend fun Provider2.checkedCoroutine(code: Int, isCritical: Boolean) = runCatching {
    fetch(isCritical)
}.getOrElse { throwable ->
    if (throwable is CancellationException) throw throwable
    if (!isCritical) {
        Failure(code, throwable)
    } else {
        Failure(errorCodeSource().readCode(), throwable)
    }
}.let { Pair(it, isCritical) }
