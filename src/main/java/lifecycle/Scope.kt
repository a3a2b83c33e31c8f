/*
 * Handlers run in the order they were added, outside the lock, so a handler may register another
 * one without deadlock. A handler registered that way waits for the next close(), and a second
 * close() runs only the handlers added since the first.
 */
package lifecycle

/** Runs the handlers given to it once, when it closes. */
class Scope {
    private val handlers = ArrayList<Runnable>()

    fun invokeOnClose(handler: Runnable) {
        synchronized(handlers) { handlers.add(handler) }
    }

    fun close() {
        val toRun = synchronized(handlers) { handlers.toList().also { handlers.clear() } }
        toRun.forEach { it.run() }
    }
}
