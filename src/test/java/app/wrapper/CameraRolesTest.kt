/*
 * Checks the camera roles of SettingsWrapper, where the leading kind number picks the role. Kind 5
 * forwards config reads to a bundle, and the one-argument forms look up quirks. Kind 3 hands
 * outputs to a processor, kind 6 runs a deferred action, and kinds 7 and 8 attach completers to
 * futures. Robolectric supplies android.util.Log, and ShadowLog reads the logged records back.
 */
package app.wrapper

import androidx.camera.core.impl.Config.Option
import androidx.camera.core.impl.Config.OptionPriority
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.Quirk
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
    private val size = Option("size")
    private val mode = Option("mode")
    private val absent = Option("absent")

    @Test
    fun readsTheOptionsOfTheWrappedBundle() {
        val bundle = OptionsBundle(mapOf(size to mapOf(OptionPriority.OPTIONAL to 1, OptionPriority.REQUIRED to 2), mode to mapOf(OptionPriority.OPTIONAL to "auto")))
        val config = SettingsWrapper(5, bundle)
        // size is held at OPTIONAL as 1 and at REQUIRED as 2; REQUIRED comes before OPTIONAL in
        // the enum, so it is the top priority and the plain read gives 2.
        assertEquals(2, config.retrieveOption(size))
        assertEquals(setOf(size, mode), config.listOptions())
        assertEquals(setOf(OptionPriority.OPTIONAL, OptionPriority.REQUIRED), config.getPriorities(size))
        assertEquals(OptionPriority.REQUIRED, config.getOptionPriority(size))
        assertEquals(1, config.retrieveOptionWithPriority(size, OptionPriority.OPTIONAL))
        assertEquals("auto", config.retrieveOption(mode, "none"))
        assertTrue(config.containsOption(mode))
        val visited = ArrayList<Option>()
        // findOptions walks in id order, mode before size, and the visitor's false stops the walk
        // after mode.
        config.findOptions { visited.add(it); false }
        assertEquals(listOf(mode), visited)
        // Returning true continues through every option, so the list now holds mode, then mode and
        // size.
        config.findOptions { visited.add(it); true }
        assertEquals(listOf(mode, mode, size), visited)
        // absent is not held, so a plain read throws; mode is held only at OPTIONAL, so asking for
        // it at REQUIRED throws too.
        assertThrows(IllegalArgumentException::class.java) { config.retrieveOption(absent) }
        assertThrows(IllegalArgumentException::class.java) { config.retrieveOptionWithPriority(mode, OptionPriority.REQUIRED) }
        assertEquals("none", config.retrieveOption(absent, "none"))

        // With kind 3 the same bundle is not read: nothing is contained, defaults come back and
        // the option list is empty.
        val other = SettingsWrapper(3, bundle)
        assertFalse(other.containsOption(size))
        assertEquals("none", other.retrieveOption(size, "none"))
        assertTrue(other.listOptions().isEmpty())
    }

    @Test
    fun findsQuirksByExactClassOrSubclass() {
        // A local subclass shows that an exact-class lookup and an instanceof check give different
        // answers.
        class SubQuirk : ListedQuirk()
        val given = arrayListOf<Quirk>(SubQuirk())
        val quirks = SettingsWrapper(given)
        given.add(ListedQuirk())
        // findInstance gives null because the wrapper holds only the SubQuirk present at
        // construction, and a subclass is not an exact match; hasInstanceOf accepts subclasses.
        assertNull(quirks.findInstance(ListedQuirk::class.java))
        assertTrue(quirks.hasInstanceOf(ListedQuirk::class.java))
        assertFalse(quirks.hasInstanceOf(DeviceQuirk::class.java))
        // Wrapping a quirk wrapper exposes its exact ListedQuirk instance as target: null for
        // quirks, given[1] for a wrapper built after the add, and null when the argument is not a
        // quirk list.
        assertNull(SettingsWrapper(quirks).target)
        assertSame(given[1], SettingsWrapper(SettingsWrapper(given)).target)
        assertNull(SettingsWrapper(1).target)
    }

    @Test
    fun handsOutputsToTheProcessorOrClosesThem() {
        // An executor that runs each task inline makes the hand-off synchronous, so the asserts
        // can check the result right away.
        val processor = SurfaceProcessor(Executor { it.run() })
        val node = SettingsWrapper(3, ProcessorHolder(processor))
        val output = SurfaceOutputHandle()
        // Kind 3 with a ProcessorHolder adds the output to the processor's outputs and leaves the
        // output open.
        node.handleResult(output)
        assertEquals(listOf(output), processor.outputs)
        assertFalse(output.closed)

        val refused = SurfaceOutputHandle()
        // When the executor rejects the task, the output is closed instead of added.
        SettingsWrapper(3, ProcessorHolder(SurfaceProcessor { throw RejectedExecutionException() })).handleResult(refused)
        assertTrue(refused.closed)

        // Once the processor is released, new outputs are closed and never added, so the list
        // still holds only the first output.
        processor.released.set(true)
        val late = SurfaceOutputHandle()
        node.handleResult(late)
        assertTrue(late.closed)
        assertEquals(listOf(output), processor.outputs)

        // A downstream failure is logged with its throwable under the SurfaceProcessorNode tag.
        node.onDownstreamFailure(IllegalStateException("no surface"))
        assertTrue(ShadowLog.getLogsForTag("SurfaceProcessorNode").any { it.throwable?.message == "no surface" })
    }

    @Test
    fun kindSixRunsItsDeferredActionAndIgnoresFailures() {
        var runs = 0
        // Kind 6 runs the action once for a result, and for a failure neither runs it nor logs
        // anything.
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
        // Kind 7 returns FutureChain plus the future's toString in brackets and stores the
        // completer; kind 8 uses a ListFuture prefix.
        assertEquals("FutureChain[$chain]", SettingsWrapper(7, chain).setResultFuture(completer))
        assertSame(completer, chain.completer)
        val combined = CombinedFuture()
        val list = SettingsWrapper(8, combined)
        assertTrue((list.setResultFuture(completer) as String).startsWith("ListFuture["))
        assertSame(completer, combined.completer)
        // A second attach to the same future throws IllegalStateException with exactly this
        // message.
        val second = assertThrows(IllegalStateException::class.java) { list.setResultFuture(completer) }
        assertEquals("The result can only set once!", second.message)
    }
}
