package coroutines

/**
 * Always runs fetch as critical. On failure the code comes from errorCodeSource, and the flag in
 * the pair is always true.
 */
suspend fun Provider2.catchingCoroutine() = runCatching {
    fetch(true)
}.getOrElse { throwable ->
    Failure(errorCodeSource().readCode(), throwable)
}.let { Pair(it, true) }
