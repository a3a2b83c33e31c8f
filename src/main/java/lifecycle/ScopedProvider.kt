/*
 * Makes a value tied to the given scope and returns it typed as Any.
 */
package lifecycle

interface ScopedProvider {
    fun provide(scope: Scope): Any
}
