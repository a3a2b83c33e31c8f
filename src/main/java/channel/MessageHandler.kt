/*
 * Receives a message as a ByteBuffer, along with a reply handle that may be null.
 */
package channel

import binary.BinaryReply
import java.nio.ByteBuffer

interface MessageHandler {
    fun onMessage(buffer: ByteBuffer, reply: BinaryReply?)
}
