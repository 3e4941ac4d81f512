/*
 * Holds key bytes defensively. They are copied in on creation and copied out on every read, so
 * neither the creator nor a reader can change the stored bytes.
 */
package keybytes

/** Bytes that keep their own copy. */
class ByteSequence private constructor(private val bytes: ByteArray) {
    fun toByteArray() = bytes.copyOf()

    companion object {
        @JvmStatic
        fun copyOf(bytes: ByteArray) = ByteSequence(bytes.copyOf())
    }
}
