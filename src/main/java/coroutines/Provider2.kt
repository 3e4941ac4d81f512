/*
 * Declares a suspending data source with fetch, load and an integer error-code source. Alongside
 * it are value types for a failure and a keyed record.
 */
package coroutines

/** The caller's data source, handed in by the caller. */
interface Provider2 {
    suspend fun fetch(isCritical: Boolean): Any?
    suspend fun load(): Any?
    fun errorCodeSource(): ErrorCodeSource
}

fun interface ErrorCodeSource {
    fun readCode(): Int
}

data class Failure(val code: Int, val throwable: Throwable)

data class Record(val value: Any?, val key: Int, val errorCode: Int)
