/*
 * copyOf copies the caller's array first, so later writes to that array never reach data.
 */
package bytes

/** Bytes held in a copy of their own. */
class ByteSequence private constructor(val data: ByteArray) {
    companion object {
        @JvmStatic
        fun copyOf(bytes: ByteArray): ByteSequence = ByteSequence(bytes.copyOf())
    }
}
