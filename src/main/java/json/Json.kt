/*
 * Writes values as JSON through android.util.JsonWriter and dispatches on the value's type. Null,
 * strings, booleans and numbers are written directly, collections become arrays and maps become
 * objects. Any other class goes to a value encoder, which writes the whole value, or else to an
 * object or fallback encoder, which fills in fields inside an object the context opens. Encoders
 * call back into add, so nested values recurse through the same context and writer.
 */
package json

import android.util.JsonWriter
import java.io.Writer

/** Writes a value to the context; an object encoder adds the object's fields by name. */
typealias Encoder = (Any, JsonEncodingContext) -> Unit

class EncoderConfig(
    @JvmField val objectEncoders: Map<Class<*>, Encoder>,
    @JvmField val valueEncoders: Map<Class<*>, Encoder>,
    @JvmField val fallbackEncoder: Encoder,
    @JvmField val ignoreNullValues: Boolean,
)

/** Writes values to [writer] as JSON. */
class JsonEncodingContext(
    @JvmField val writer: Writer,
    private val objectEncoders: Map<Class<*>, Encoder>,
    private val valueEncoders: Map<Class<*>, Encoder>,
    private val fallbackEncoder: Encoder,
    private val ignoreNullValues: Boolean,
) {
    private val json = JsonWriter(writer)

    fun add(value: Any?): JsonEncodingContext {
        when (value) {
            null -> json.nullValue()
            is String -> json.value(value)
            is Boolean -> json.value(value)
            is Number -> json.value(value)
            is Collection<*> -> {
                json.beginArray()
                value.forEach { add(it) }
                json.endArray()
            }
            is Map<*, *> -> {
                json.beginObject()
                // Map keys become names through toString, and null fields go through the named
                // add, so ignoreNullValues applies to them.
                value.forEach { (name, field) -> add(name.toString(), field) }
                json.endObject()
            }
            else -> {
                // Lookup uses the exact runtime class, so a subclass of a registered class falls
                // to the fallback; for the same class, a value encoder takes precedence over an
                // object encoder.
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) valueEncoder(value, this) else {
                    json.beginObject()
                    (objectEncoders[value.javaClass] ?: fallbackEncoder)(value, this)
                    json.endObject()
                }
            }
        }
        return this
    }

    fun add(name: String, value: Any?): JsonEncodingContext {
        // Both the name and the value are skipped, so with ignoreNullValues a call such as
        // add("label", null) writes nothing at all.
        if (value == null && ignoreNullValues) return this
        json.name(name)
        return add(value)
    }

    /**
     * Flushes buffered output into writer, which may not hold the JSON before this call; flushing
     * closes no open object or array.
     */
    fun finish() = json.flush()
}
