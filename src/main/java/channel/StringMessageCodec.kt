/*
 * decode reads from the buffer's position to its limit and advances the position, and it replaces
 * malformed bytes instead of throwing.
 */
package channel

import java.nio.ByteBuffer

object StringMessageCodec {
    /** The buffer's remaining bytes as UTF-8 text. */
    @JvmStatic
    fun decode(buffer: ByteBuffer): String = Charsets.UTF_8.decode(buffer).toString()
}
