/*
 * Tests the catching, checked and value coroutines of Provider2 against Source, a fake that
 * answers or throws and always reports code 99. Each case runs inside runBlocking, so the suspend
 * calls finish before the asserts. The cases fix which code a Failure carries: the source's 99
 * when the call is critical, otherwise the caller's 7.
 */
package coroutines

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CoroutinesTest {
    /** Fetches "value", or fails when [failing]; loads "loaded", or throws when [failing]; its code is 99. */
    private class Source(val failing: Boolean) : Provider2 {
        var criticalFetch: Boolean? = null
        override suspend fun fetch(isCritical: Boolean): Any? {
            criticalFetch = isCritical
            return if (failing) throw IllegalStateException("down") else "value"
        }
        override suspend fun load(): Any? = if (failing) throw IllegalStateException("load") else "loaded"
        override fun errorCodeSource() = ErrorCodeSource { 99 }
    }

    @Test
    fun catchingCoroutineFetchesCriticalAndFailsWithTheSourceCode() = runBlocking {
        val ok = Source(false)
        assertEquals("value" to true, ok.catchingCoroutine())
        assertEquals(true, ok.criticalFetch)
        val (failure, flag) = Source(true).catchingCoroutine()
        assertEquals(99, (failure as Failure).code)
        assertEquals("down", failure.throwable.message)
        assertEquals(true, flag)
    }

    @Test
    fun checkedCoroutineTakesTheCallersCodeUnlessCritical() = runBlocking {
        assertEquals("value" to false, Source(false).checkedCoroutine(7, false))
        assertEquals(7, (Source(true).checkedCoroutine(7, false).first as Failure).code)
        val (failure, flag) = Source(true).checkedCoroutine(7, true)
        assertEquals(99, (failure as Failure).code)
        assertEquals(true, flag)
    }

    @Test
    fun valueCoroutineRecordsTheLoadedValue() = runBlocking {
        assertEquals(Record("loaded", "loaded".hashCode(), 7), Source(false).valueCoroutine(7, false))
        assertEquals(99, Source(false).valueCoroutine(7, true).errorCode)
        // A failing load is not turned into a Failure: the exception escapes valueCoroutine, so it
        // is caught around a nested runBlocking.
        assertThrows(IllegalStateException::class.java) { runBlocking { Source(true).valueCoroutine(7, false) } }
        // Ends the block with Unit so that runBlocking, and so the test method, returns void as
        // JUnit requires, rather than the exception that assertThrows returns.
        Unit
    }
}
