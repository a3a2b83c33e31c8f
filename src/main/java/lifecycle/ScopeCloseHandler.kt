/*
 * run closes value, which for a ScopedValue only marks it as no longer open.
 */
package lifecycle

/** Run when the scope closes: closes the value that provider gave. */
class ScopeCloseHandler(val provider: ScopedProvider, val value: ScopedValue, val kind: Int) : Runnable {
    override fun run() {
        value.close()
    }
}
