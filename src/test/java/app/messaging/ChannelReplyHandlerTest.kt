/*
 * Feeds raw replies of several shapes to ChannelReplyHandler and checks the Result it hands to its
 * callback. A three-item list becomes a FlutterError built from code, message and details. A reply
 * that is not a list becomes a channel-error whose message names the channel. Otherwise the first
 * item is the value, or Unit for kind 0, and a null first item under kind 24 fails as null-error.
 */
package app.messaging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChannelReplyHandlerTest {
    private fun decode(kind: Int, reply: Any?): Result<*> {
        var got: Any? = null
        ChannelReplyHandler({ got = it }, "demo.channel", kind).h(reply)
        // Relies on the callback running synchronously inside h; if it did not, got would still be
        // null and this cast would throw.
        return got as Result<*>
    }

    private fun error(result: Result<*>) = result.exceptionOrNull() as FlutterError

    @Test
    fun decodesEachReplyShape() {
        assertEquals(Unit, decode(0, listOf("ignored")).getOrThrow())

        val failure = error(decode(0, listOf("bad-code", "bad message", "details")))
        assertEquals("bad-code", failure.code)
        assertEquals("bad message", failure.message)
        assertEquals("details", failure.details)

        val channelError = error(decode(5, "not a list"))
        assertEquals("channel-error", channelError.code)
        assertTrue(channelError.message.contains("'demo.channel'"))

        assertEquals("null-error", error(decode(24, listOf(null))).code)
        assertEquals(true, decode(24, listOf(true)).getOrThrow())
        assertEquals("text", decode(20, listOf("text")).getOrThrow())
        assertEquals(listOf("a", "b"), decode(27, listOf(listOf("a", "b"))).getOrThrow())
    }
}
