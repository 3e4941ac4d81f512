/*
 * Adapts one stored target object to many unrelated interfaces: camera config reads, future
 * completion, profile install logging, list edge measuring, analytics breadcrumbs, message
 * channels, cipher lookup, flow collection and cached crash settings. The integer kind set at
 * construction decides what target holds, and a few methods branch on it. Each method casts target
 * to the type it needs, so it only works on an instance built with a matching target; any other
 * target fails with ClassCastException. Apart from construction, only setAnalyticsReceiver
 * replaces target. The companion object holds helpers that need no instance.
 */
package app.wrapper

import analyticsbridge.BreadcrumbRegistrar

import analyticsevents.AnalyticsEventListener

import android.os.Bundle
import android.util.Log
import android.util.SparseIntArray
import android.view.View

import androidx.camera.core.impl.Config
import androidx.camera.core.impl.Config.Option
import androidx.camera.core.impl.Config.OptionPriority
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.Quirk
import androidx.camera.core.impl.ReadableConfig
import androidx.camera.core.impl.d_2
import androidx.camera.core.impl.o_2
import androidx.profileinstaller.ProfileInstallReceiver

import camera.ConfigDefaults
import camera.OutputCloser
import camera.OutputTask
import camera.ProcessorHolder

import channel.ChannelResult
import channel.MessageHandler
import channel.Messenger
import channel.QueueOptions
import channel.ReplyCallback

import ciphers.CipherSource
import ciphers.ProviderFactory

import com.dexterous.flutterlocalnotifications.PermissionRequestListener

import common.StateChecks

import concurrent.Completer
import concurrent.CompleterResolver

import crashlytics.BreadcrumbSink
import crashlytics.IoUtils
import crashlytics.LogWriteTask

import crypto.KeyAccessToken

import engine.MessageHub

import fallback.DefaultSettingsTransform

import flow.Collector
import flow.FlowSource

import flowimpl.CheckedCollector

import futures.ChainFuture
import futures.CombinedFuture
import futures.ResultCallback

import json.EncoderConfig
import json.JsonEncodingContext

import keybytes.ByteSequence

import logging.CameraLog

import options.OptionVisitor

import processing.DeferredAction
import processing.SurfaceOutputHandle
import processing.SurfaceProcessor

import profile.InstallResultListener

import quirks.DeviceQuirk
import quirks.GlobalQuirks
import quirks.ListedQuirk

import recycler.BoundsCallback
import recycler.ItemLayoutManager
import recycler.ItemLayoutParams

import settings.Settings
import settings.SettingsTransform

import storage.FileStore

import support.ServiceToken

import transform.CurrentSettingsTransform

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.Serializable
import java.io.StringWriter
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Security
import java.util.ArrayList
import java.util.HashMap

import javax.crypto.NoSuchPaddingException

import org.json.JSONException
import org.json.JSONObject

import kotlin.coroutines.coroutineContext

/** Shared implementation whose behaviour is selected by [kind]. */
@Suppress("UNCHECKED_CAST")
open class SettingsWrapper(@JvmField val kind: Int, @JvmField var target: Any?) :
    CipherSource, ReadableConfig, ResultCallback, CompleterResolver, InstallResultListener, BoundsCallback,
    BreadcrumbRegistrar, AnalyticsEventListener, FlowSource, Messenger, o_2,
    PermissionRequestListener {

    /**
     * Maps the code to its name, so 9 or any unknown code gives an empty message. Only codes 6, 7
     * and 8 log at error level, with response cast to the Throwable that goes with them. The code
     * is then stored on the receiver held in target in every case.
     */
    override fun onInstallResult(resultCode: Int, response: Serializable?) {
        val message = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (resultCode == 7
            || resultCode == 8
            || resultCode == 6) {
            Log.e("ProfileInstaller", message, response as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }
        (target as ProfileInstallReceiver).resultCode = resultCode
    }

    override fun logDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    companion object {

        @Volatile
        @JvmField
        var instance: SettingsWrapper? = null

        /**
         * Refuses to build key bytes without an access token. On success the result is a kind 4
         * wrapper around the ByteSequence made from bytes.
         */
        @JvmStatic
        fun getKeyBytes(
            bytes: ByteArray,
            access: KeyAccessToken?
        ): SettingsWrapper {
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return SettingsWrapper(4, ByteSequence.copyOf(bytes))
        }

        /**
         * Counts complete rows. Trace for 5 items and 2 columns: position goes 1, 2 (group 1,
         * reset), 1, 2 (group 2, reset), 1. The final check sees 2, not above 2, so the result is
         * 2 and the trailing single item is not counted. With 0 or fewer columns, every item
         * counts as a group and the final check adds one more.
         */
        @JvmStatic
        fun countGroups(
            totalItems: Int,
            numberOfColumn: Int,
        ): Int {
            var position = 0
            var groups = 0

            for (index in 0..<totalItems) {
                if (++position == numberOfColumn) {
                    ++groups
                    position = 0
                } else if (position > numberOfColumn) {
                    ++groups
                    position = 1
                }
            }

            return if (++position > numberOfColumn) {
                groups + 1
            } else {
                groups
            }
        }

        /**
         * Produces {"name": name, "parameters": {...}} with each bundle value put as-is. Under
         * org.json a null value leaves its key out, and a non-finite number throws JSONException
         * to the caller.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun serializeEvent(name: String, bundle: Bundle): String {
            val event = JSONObject()
            val parameters = JSONObject()
            for (key in bundle.keySet()) {
                parameters.put(key, bundle.get(key))
            }
            event.put("name", name)
            event.put("parameters", parameters)
            return event.toString()
        }

    }

    private fun onIgnoredFailure(error: Throwable) {}

    /**
     * Makes a new task queue on the MessageHub in target, with default QueueOptions, whatever the
     * kind.
     */
    override fun getFuture(): ServiceToken {
        return (target as MessageHub).makeTaskQueue(QueueOptions())
    }

    /**
     * Bottom edge counts the decor inset and bottom margin, e.g. bottom 100, inset 4, margin 8
     * gives 112.
     */
    override fun getBottomEdge(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.bottom + layoutParams.decorInsets.bottom + layoutParams.bottomMargin
    }

    override fun getParentStart(): Int {
        return (target as ItemLayoutManager).topPadding()
    }

    /**
     * Passes this wrapper to the shared ConfigDefaults helper. The other option lookups below do
     * the same.
     */
    override fun retrieveOption(option: Option): Any? {
        return ConfigDefaults.retrieveOption(this, option)
    }

    override fun listOptions(): Set<*> {
        return ConfigDefaults.listOptions(this)
    }

    override fun getChildAt(index: Int): View? {
        return (target as ItemLayoutManager).childAt(index)
    }

    override fun getPriorities(option: Option): Set<*> {
        return ConfigDefaults.priorities(this, option)
    }

    override fun getOptionPriority(option: Option): OptionPriority {
        return ConfigDefaults.optionPriority(this, option)
    }

    /**
     * Mirrors getBottomEdge upward, e.g. top 50, inset 4, margin 8 gives 38.
     */
    override fun getTopEdge(view: View): Int {
        val layoutParams = view.layoutParams as ItemLayoutParams
        return view.top - layoutParams.decorInsets.top - layoutParams.topMargin
    }

    /**
     * Usable end of the parent, e.g. height 800 with bottom padding 16 gives 784.
     */
    override fun getParentEnd(): Int {
        return (target as ItemLayoutManager).height - (target as ItemLayoutManager).bottomPadding()
    }

    /**
     * Kind 5 visits the wrapped Config directly. Other kinds go through the helper.
     */
    override fun findOptions(visitor: OptionVisitor) {
        when (kind) {
            5 -> getConfig().findOptions(visitor)
            else -> ConfigDefaults.findOptions(this, visitor)
        }
    }

    /**
     * Kind 7 attaches the completer to a ChainFuture. Every other kind attaches it to a
     * CombinedFuture. Both check first that no completer was attached before. The returned label
     * names the chain for kind 7 but this wrapper otherwise.
     */
    override fun setResultFuture(completer: Completer): Any {
        when (kind) {
            7 -> {
                val chain = (target as ChainFuture)
                StateChecks.check("The result can only set once!", chain.completer == null)
                chain.completer = completer
                return "FutureChain[$chain]"
            }
            else -> {
                val combined = (target as CombinedFuture)
                StateChecks.check("The result can only set once!", combined.completer == null)
                combined.completer = completer
                return "ListFuture[" + this + "]"
            }
        }
    }

    override fun retrieveOptionWithPriority(option: Option, priority: OptionPriority): Any? {
        return ConfigDefaults.retrieveOptionWithPriority(this, option, priority)
    }

    override fun complete(granted: Boolean) {
        (target as ChannelResult).success(granted)
    }

    /**
     * Reports a fixed error code to the channel result instead of a grant.
     */
    override fun fail() {
        (target as ChannelResult).error("permissionRequestInProgress", "Another permission request is already in progress", null)
    }

    /**
     * Only kind 5 holds a real Config. Every other kind reports the empty options bundle.
     */
    override fun getConfig(): Config {
        return when (this.kind) {
            5 -> target as Config
            else -> OptionsBundle.EMPTY_BUNDLE
        }
    }

    override fun retrieveOption(option: Option, defaultValue: Any?): Any? {
        return ConfigDefaults.retrieveOptionOrDefault(this, option, defaultValue)
    }

    /**
     * Runs the stored block (kind 18) with a checked collector bound to the caller's coroutine
     * context. The finally step releases it even when the block throws or is cancelled.
     */
    override suspend fun collectFlow(collector: Collector) {
        val safeCollector = CheckedCollector(collector, coroutineContext)
        try {
            (target as suspend Collector.() -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Kind 6 just runs its deferred action and ignores result. Otherwise result must be a surface
     * output. If the processor is already released, the output is closed at once. If not, a task
     * is scheduled along with a closer for the same output.
     */
    override fun handleResult(result: Any?) {
        when (this.kind) {
            6 -> (target as DeferredAction).run()
            else -> {
                val output = (result as SurfaceOutputHandle)
                val processor = (target as ProcessorHolder).processor as SurfaceProcessor
                if (processor.released.get()) output.close()
                else processor.executeSafely(OutputTask(processor, 10, output), OutputCloser(3, output))

            }
        }
    }

    /**
     * Kind 6 ignores downstream failures. Other kinds log them with the throwable.
     */
    override fun onDownstreamFailure(th: Throwable) {
        when (this.kind) {
            6 -> {}
            else -> CameraLog.log("SurfaceProcessorNode", "Downstream node failed to provide Surface.", th)
        }
    }

    override fun containsOption(option: Option): Boolean {
        return ConfigDefaults.containsOption(this, option)
    }

    /**
     * Uses isAssignableFrom, so subclasses match. A subclass of DeviceQuirk in the list makes this
     * true for DeviceQuirk, while findInstance returns null for it.
     */
    fun hasInstanceOf(c: Class<*>): Boolean {
        val arrayList = target as ArrayList<Quirk>
        for (t in arrayList) {
            if ((c.isAssignableFrom(t::class.java))) {
                return true
            }
        }
        return false
    }

    /**
     * Encodes value with the encoders and null handling from the EncoderConfig target. If an
     * IOException occurs, the result is whatever the writer held at that point.
     */
    fun toJsonString(value: Any?): String {
        val writer = StringWriter()
        try {
            (target as EncoderConfig).apply {
                val context = JsonEncodingContext(
                    writer,
                    objectEncoders,
                    valueEncoders,
                    fallbackEncoder,
                    ignoreNullValues
                )
                context.add(value)
                context.finish()
                context.writer.flush()
            }
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    /**
     * Tries each named provider that is installed, in order, and returns the first cipher created.
     * A provider that throws is skipped. If none succeeds or none is installed, creation runs once
     * with a null provider, and its exceptions reach the caller.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getProviderCipher(transformation: String?): Any {
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL")
        val providers = ArrayList<Provider>()
        for (index in 0..1) {
            val provider = Security.getProvider(providerNames[index])
            if (provider != null) {
                providers.add(provider)
            }
        }
        var firstError: Exception? = null
        for (provider in providers) {
            try {
                return (target as ProviderFactory).create(transformation, provider)
            } catch (e: Exception) {
                if (firstError == null) {
                    firstError = e
                }
            }
        }
        return (target as ProviderFactory).create(transformation, null)
    }

    /**
     * Registers with no queue, unlike registerQueuedHandler.
     */
    override fun registerHandler(
        channel: String,
        handler: MessageHandler?,
    ) {
        (target as MessageHub).setHandler(channel, handler, null)
    }

    override fun registerQueuedHandler(
        channel: String,
        handler: MessageHandler?,
        queue: ServiceToken?,
    ) {
        (target as MessageHub).setHandler(channel, handler, queue)
    }

    /**
     * Target is the settings JSON file under the store's root directory, which readCachedSettings
     * reads.
     */
    constructor(store: FileStore): this(kind = 19, target = File(store.rootDir as File, "com.crashlytics.settings.json"))

    /**
     * Stores a new ArrayList built from list, so later changes to the caller's list do not reach
     * this wrapper.
     */
    constructor(list: ArrayList<*>): this(
        kind = 26,
        target = ArrayList(list)
    )

    /**
     * Target is whatever ListedQuirk the given wrapper's quirk list holds, or null.
     */
    constructor(quirks: SettingsWrapper): this(
        kind = 2,
        target = quirks.findInstance(ListedQuirk::class.java))

    /**
     * Fills target by kind. Kind 1 looks up a DeviceQuirk from the global quirk list, kind 10 gets
     * a SparseIntArray, and every unlisted kind gets an empty HashMap.
     */
    constructor(kind: Int): this(kind = kind, target = null) {
        when (kind) {
            1 -> target =
                GlobalQuirks.list.findInstance(
                    DeviceQuirk::class.java
                )
            25 -> target = (d_2(Any()))
            10 -> target = SparseIntArray()
            else -> target = HashMap<Any, Any>()
        }
    }

    constructor(block: suspend Collector.() -> Unit) : this(kind = 18, target = block)

    /**
     * flag is ignored, and target starts null.
     */
    constructor(kind: Int, flag: Boolean) : this(kind = kind, target = null)

    /**
     * getInt throws JSONException when settings_version is missing. Only version 3 gets the
     * current transform. Any other version logs an error and falls back to default values. Target
     * must be a ServiceToken.
     */
    fun parseSettings(jsonObject: JSONObject): Settings {
        val version = jsonObject.getInt("settings_version")
        val transform: SettingsTransform = if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.",
                null
            )
            DefaultSettingsTransform(14)
        } else {
            CurrentSettingsTransform(14)
        }
        return transform.buildFromJson(
            (target as ServiceToken),
            jsonObject
        )
    }

    /**
     * Does nothing until setAnalyticsReceiver has stored a sink.
     */
    override fun logBreadcrumb(name: String, bundle: Bundle) {
        (target as BreadcrumbSink?)?.apply {
            try {
                // The event JSON goes after a fixed prefix, and elapsed is measured from the
                // core's start time, e.g. start 1000 and now 4500 give 3500. Writing happens on
                // the controller's worker, not on the calling thread.
                val message = "\$A\$:${serializeEvent(name, bundle)}"
                val elapsed = System.currentTimeMillis() - core.startTime
                val controller = core.controller
                controller.worker.submit(LogWriteTask(controller, elapsed, message))
            } catch (e: JSONException) { Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null) }
        }
    }

    /**
     * Returns null when the file is missing. It also returns null when reading or parsing throws,
     * since jsonObject is assigned only after a successful parse. The finally step also runs on
     * the early return, when no stream was opened.
     */
    fun readCachedSettings(): JSONObject? {
        val isLoggable = Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
        var jsonObject: JSONObject? = null
        var fileInputStream: FileInputStream? = null
        if (isLoggable) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        try {
            val file = target as File
            if (!file.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                return null
            }
            fileInputStream = FileInputStream(file)
            val content: String = IoUtils.streamToString(fileInputStream)
            jsonObject = JSONObject(content)
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
        } finally {
            IoUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.")
        }
        return jsonObject
    }

    override fun sendMessage(channel: String, byteBuffer: ByteBuffer?, reply: ReplyCallback?) {
        (target as MessageHub).send(channel, byteBuffer, reply)
    }

    /**
     * Same as sendMessage but passes no reply callback.
     */
    override fun sendMessageNoReply(channel: String, byteBuffer: ByteBuffer?) {
        (target as MessageHub).send(channel, byteBuffer, null)
    }

    /**
     * Needs an exact class match. Subclasses are not returned.
     */
    fun findInstance(c: Class<*>): Quirk? {
        for (element in (target as ArrayList<Quirk>)) {
            if (element::class.java == c) {
                return element
            }
        }
        return null
    }

    /**
     * Replaces target with the sink, so later logBreadcrumb calls write to it.
     */
    override fun setAnalyticsReceiver(
        receiver: BreadcrumbSink
    ) {
        target = receiver
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }
}
