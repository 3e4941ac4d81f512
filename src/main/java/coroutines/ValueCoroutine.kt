/*
 * Wraps load()'s result in a Record keyed by its hashCode. The record gets the given code unless
 * critical, in which case errorCodeSource() supplies it.
 */
package coroutines

suspend fun Provider2.valueCoroutine(code: Int, isCritical: Boolean): Record {
    val result = load()
    return Record(
        value = result,
        key = result.hashCode(),
        errorCode = if (!isCritical) code else errorCodeSource().readCode()
    )
}
