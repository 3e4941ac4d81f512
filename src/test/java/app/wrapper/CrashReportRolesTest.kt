/*
 * Checks the crash-report roles of SettingsWrapper. A FileStore wrapper reads the cached settings
 * file, and kind 13 parses settings JSON by version. Kind 15 forwards analytics events as
 * breadcrumb lines to a log file, written on a worker thread.
 */
package app.wrapper

import android.os.Bundle
import crashlytics.BreadcrumbSink
import crashlytics.CrashController
import crashlytics.CrashCore
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.FileStore
import support.ServiceToken

@RunWith(RobolectricTestRunner::class)
class CrashReportRolesTest {
    /**
     * Each test instance gets a fresh temp folder, so the cache file starts out absent.
     */
    private val dir = Files.createTempDirectory("settings").toFile()
    private val cache = File(dir, "com.crashlytics.settings.json")

    @Test
    fun readsTheCachedSettings() {
        val store = SettingsWrapper(FileStore(dir))
        // A missing cache file reads as null, and so does a file whose text is not valid JSON.
        assertNull(store.readCachedSettings())
        cache.writeText("{\"settings_version\": 3, \"cache_duration\": 60}")
        assertEquals(60, store.readCachedSettings()!!.getInt("cache_duration"))
        cache.writeText("{not json")
        assertNull(store.readCachedSettings())
    }

    @Test
    fun parsesSettingsByVersion() {
        val parser = SettingsWrapper(13, object : ServiceToken {})
        val current = parser.parseSettings(JSONObject("{\"settings_version\": 3, \"cache_duration\": 60}"))
        assertEquals(3, current.settingsVersion)
        assertEquals(60, current.cacheDuration)
        // Version 3 falls back to 3600 seconds when cache_duration is missing, and version 2 gets
        // 3600 even though 60 is given.
        assertEquals(3600, parser.parseSettings(JSONObject("{\"settings_version\": 3}")).cacheDuration)
        assertEquals(3600, parser.parseSettings(JSONObject("{\"settings_version\": 2, \"cache_duration\": 60}")).cacheDuration)
        // Without settings_version, the JSONException from reading it reaches the caller.
        assertThrows(JSONException::class.java) { parser.parseSettings(JSONObject("{\"cache_duration\": 60}")) }
    }

    @Test
    fun logsAnalyticsEventsAsBreadcrumbs() {
        val log = File(dir, "breadcrumbs")
        val worker = Executors.newSingleThreadExecutor()
        val bundle = Bundle().apply { putString("item", "tea") }
        val registrar = SettingsWrapper(15, null)
        // Before a receiver is set, the event is dropped, so nothing is ever written to the log
        // for it.
        registrar.logBreadcrumb("nothing", bundle)
        registrar.setAnalyticsReceiver(BreadcrumbSink(CrashCore(System.currentTimeMillis(), CrashController(worker, log))))
        registrar.logBreadcrumb("purchase", bundle)
        // Shutting down the single worker and awaiting it ensures the queued write has finished
        // before the file is read.
        worker.shutdown()
        assertTrue(worker.awaitTermination(5, TimeUnit.SECONDS))
        val line = log.readText().trim()
        // A line holds the elapsed milliseconds, a space, a marker and then the event as JSON with
        // its name and parameters.
        assertTrue(line, line.matches(Regex("\\d+ \\\$A\\\$:.*")))
        val event = JSONObject(line.substringAfter("\$A\$:"))
        assertEquals("purchase", event.getString("name"))
        assertEquals("tea", event.getJSONObject("parameters").getString("item"))
        assertFalse(line.contains("nothing"))
    }
}
