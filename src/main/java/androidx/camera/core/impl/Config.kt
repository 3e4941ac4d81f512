/*
 * Models camera configuration as options, each held at one or more priorities, with a map-backed
 * bundle as the concrete store. A caller reads an option's value at its highest held priority, at
 * a named priority, or with a fallback. Absent options raise IllegalArgumentException, except in
 * the calls that list, report priorities, test presence or take a default. ReadableConfig adds
 * getConfig, so a wrapper can forward every read to another Config.
 */
package androidx.camera.core.impl

import options.OptionVisitor

/** A config: options held at one or more priorities. */
interface Config {
    /** A config option, identified by its id. */
    data class Option(val id: String)

    /** Option priorities, highest first. */
    enum class OptionPriority { ALWAYS_OVERRIDE, REQUIRED, OPTIONAL }

    fun retrieveOption(option: Option): Any?
    fun listOptions(): Set<*>
    fun getPriorities(option: Option): Set<*>
    fun getOptionPriority(option: Option): OptionPriority
    fun findOptions(visitor: OptionVisitor)
    fun retrieveOptionWithPriority(option: Option, priority: OptionPriority): Any?
    fun retrieveOption(option: Option, defaultValue: Any?): Any?
    fun containsOption(option: Option): Boolean
}

/** A readable config, reading the config that [getConfig] gives. */
interface ReadableConfig : Config {
    fun getConfig(): Config
}

interface o_2 : ReadableConfig

/** The options bundle over a map of option to (priority to value). */
open class OptionsBundle(private val options: Map<Config.Option, Map<Config.OptionPriority, Any?>>) : Config {
    /**
     * Every lookup that needs the option held goes through here, so an unknown option fails the
     * same way everywhere.
     */
    private fun held(option: Config.Option) = options[option] ?: throw IllegalArgumentException("Option does not exist: ${option.id}")
    /**
     * Reads at the option's highest held priority. Example: an option held at OPTIONAL as 1 and
     * REQUIRED as 2 gives 2.
     */
    override fun retrieveOption(option: Config.Option) = retrieveOptionWithPriority(option, getOptionPriority(option))
    override fun listOptions(): Set<*> = options.keys
    /**
     * Unlike the other reads, an unknown option gives an empty set instead of throwing.
     */
    override fun getPriorities(option: Config.Option): Set<*> = options[option]?.keys ?: emptySet<Config.OptionPriority>()
    /**
     * Enum order is declaration order, ALWAYS_OVERRIDE first, so min() yields the highest priority
     * held; an option mapped to an empty priority map makes min() throw NoSuchElementException.
     */
    override fun getOptionPriority(option: Config.Option) = held(option).keys.min()
    override fun findOptions(visitor: OptionVisitor) {
        // Options are visited sorted by id, not in map order, and the walk stops at the first
        // visit that returns false.
        for (option in options.keys.sortedBy { it.id }) if (!visitor.visit(option)) return
    }
    override fun retrieveOptionWithPriority(option: Config.Option, priority: Config.OptionPriority): Any? {
        val values = held(option)
        if (priority !in values) throw IllegalArgumentException("Option ${option.id} is not held at $priority")
        return values[priority]
    }
    /**
     * The default applies only when the option is absent; a held option always yields its
     * top-priority value, even if that value is null.
     */
    override fun retrieveOption(option: Config.Option, defaultValue: Any?) = if (containsOption(option)) retrieveOption(option) else defaultValue
    override fun containsOption(option: Config.Option) = option in options

    companion object {
        /**
         * This is a shared bundle with no options, so its listings are empty and every required
         * lookup throws.
         */
        @JvmField
        val EMPTY_BUNDLE = OptionsBundle(emptyMap())
    }
}

/** A quirk. */
interface Quirk

/** Holds the object it is given. */
class d_2(@JvmField val value: Any?)
