/*
 * isOpen is volatile, so a close() on one thread is seen by reads on other threads; repeated
 * close() calls leave the same state.
 */
package lifecycle

import java.io.Closeable

/** A value that lives in scope: open until closed. */
class ScopedValue(val scope: Scope) : Closeable {
    @Volatile
    var isOpen = true
        private set

    override fun close() {
        isOpen = false
    }
}
