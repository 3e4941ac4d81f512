package app.wrapper

import androidx.camera.core.impl.Q_2
import androidx.camera.core.impl.T_2
import androidx.camera.core.impl.c_2
import androidx.camera.core.impl.z_2
import camera.ProcessorHolder
import concurrent.Completer
import futures.ChainFuture
import futures.CombinedFuture
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import processing.DeferredAction
import processing.SurfaceOutputHandle
import processing.SurfaceProcessor
import quirks.DeviceQuirk
import quirks.ListedQuirk

@RunWith(RobolectricTestRunner::class)
class CameraRolesTest {
    private val size = c_2("size")
    private val mode = c_2("mode")
    private val absent = c_2("absent")

    @Test
    fun readsTheOptionsOfTheWrappedBundle() {
        val bundle = Q_2(mapOf(size to mapOf(z_2.OPTIONAL to 1, z_2.REQUIRED to 2), mode to mapOf(z_2.OPTIONAL to "auto")))
        val config = SettingsWrapper(5, bundle)
        assertEquals(2, config.c(size))
        assertEquals(setOf(size, mode), config.h())
        assertEquals(setOf(z_2.OPTIONAL, z_2.REQUIRED), config.F(size))
        assertEquals(z_2.REQUIRED, config.c0(size))
        assertEquals(1, config.A(size, z_2.OPTIONAL))
        assertEquals("auto", config.d0(mode, "none"))
        assertTrue(config.j(mode))
        val visited = ArrayList<c_2>()
        config.t { visited.add(it); false }
        assertEquals(listOf(mode), visited)
        config.t { visited.add(it); true }
        assertEquals(listOf(mode, mode, size), visited)
        assertThrows(IllegalArgumentException::class.java) { config.c(absent) }
        assertThrows(IllegalArgumentException::class.java) { config.A(mode, z_2.REQUIRED) }
        assertEquals("none", config.d0(absent, "none"))

        val other = SettingsWrapper(3, bundle)
        assertFalse(other.j(size))
        assertEquals("none", other.d0(size, "none"))
        assertTrue(other.h().isEmpty())
    }

    @Test
    fun findsQuirksByExactClassOrSubclass() {
        class SubQuirk : ListedQuirk()
        val given = arrayListOf<T_2>(SubQuirk())
        val quirks = SettingsWrapper(given)
        given.add(ListedQuirk())
        assertNull(quirks.findInstance(ListedQuirk::class.java))
        assertTrue(quirks.hasInstanceOf(ListedQuirk::class.java))
        assertFalse(quirks.hasInstanceOf(DeviceQuirk::class.java))
        assertNull(SettingsWrapper(quirks).target)
        assertSame(given[1], SettingsWrapper(SettingsWrapper(given)).target)
        assertNull(SettingsWrapper(1).target)
    }

    @Test
    fun handsOutputsToTheProcessorOrClosesThem() {
        val processor = SurfaceProcessor(Executor { it.run() })
        val node = SettingsWrapper(3, ProcessorHolder(processor))
        val output = SurfaceOutputHandle()
        node.handleResult(output)
        assertEquals(listOf(output), processor.outputs)
        assertFalse(output.closed)

        val refused = SurfaceOutputHandle()
        SettingsWrapper(3, ProcessorHolder(SurfaceProcessor { throw RejectedExecutionException() })).handleResult(refused)
        assertTrue(refused.closed)

        processor.released.set(true)
        val late = SurfaceOutputHandle()
        node.handleResult(late)
        assertTrue(late.closed)
        assertEquals(listOf(output), processor.outputs)

        node.onDownstreamFailure(IllegalStateException("no surface"))
        assertTrue(ShadowLog.getLogsForTag("SurfaceProcessorNode").any { it.throwable?.message == "no surface" })
    }

    @Test
    fun kindSixRunsItsDeferredActionAndIgnoresFailures() {
        var runs = 0
        val deferred = SettingsWrapper(6, DeferredAction { runs++ })
        deferred.handleResult(null)
        deferred.onDownstreamFailure(IllegalStateException())
        assertEquals(1, runs)
        assertTrue(ShadowLog.getLogsForTag("SurfaceProcessorNode").isEmpty())
    }

    @Test
    fun attachesACompleterOnlyOnce() {
        val completer = object : Completer {}
        val chain = ChainFuture()
        assertEquals("FutureChain[$chain]", SettingsWrapper(7, chain).setResultFuture(completer))
        assertSame(completer, chain.completer)
        val combined = CombinedFuture()
        val list = SettingsWrapper(8, combined)
        assertTrue((list.setResultFuture(completer) as String).startsWith("ListFuture["))
        assertSame(completer, combined.completer)
        val second = assertThrows(IllegalStateException::class.java) { list.setResultFuture(completer) }
        assertEquals("The result can only set once!", second.message)
    }
}
