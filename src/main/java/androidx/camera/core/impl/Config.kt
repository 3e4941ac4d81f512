package androidx.camera.core.impl

import options.OptionVisitor

/** A config option, identified by its id. */
data class c_2(val id: String)

/** Option priorities, highest first. */
enum class z_2 { ALWAYS_OVERRIDE, REQUIRED, OPTIONAL }

/** A config: options held at one or more priorities. */
interface A_2 {
    fun c(option: c_2): Any?
    fun h(): Set<*>
    fun F(option: c_2): Set<*>
    fun c0(option: c_2): z_2
    fun t(visitor: OptionVisitor)
    fun A(option: c_2, priority: z_2): Any?
    fun d0(option: c_2, defaultValue: Any?): Any?
    fun j(option: c_2): Boolean
}

/** A readable config, reading the config that [S] gives. */
interface U_2 : A_2 {
    fun S(): A_2
}

interface o_2 : U_2

/** The options bundle over a map of option to (priority to value). */
open class Q_2(private val options: Map<c_2, Map<z_2, Any?>>) : A_2 {
    private fun held(option: c_2) = options[option] ?: throw IllegalArgumentException("Option does not exist: ${option.id}")
    override fun c(option: c_2) = A(option, c0(option))
    override fun h(): Set<*> = options.keys
    override fun F(option: c_2): Set<*> = options[option]?.keys ?: emptySet<z_2>()
    override fun c0(option: c_2) = held(option).keys.min()
    override fun t(visitor: OptionVisitor) {
        for (option in options.keys.sortedBy { it.id }) if (!visitor.visit(option)) return
    }
    override fun A(option: c_2, priority: z_2): Any? {
        val values = held(option)
        if (priority !in values) throw IllegalArgumentException("Option ${option.id} is not held at $priority")
        return values[priority]
    }
    override fun d0(option: c_2, defaultValue: Any?) = if (j(option)) c(option) else defaultValue
    override fun j(option: c_2) = option in options

    companion object {
        @JvmField
        val T = Q_2(emptyMap())
    }
}

/** A quirk. */
interface T_2

/** Holds the object it is given. */
class d_2(@JvmField val value: Any?)
