/*
 * Receives one event of any type per success call, null included.
 */
package channel

interface EventSink {
    fun success(event: Any?)
}
