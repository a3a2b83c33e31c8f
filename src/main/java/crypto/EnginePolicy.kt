/*
 * Looks up an engine object by algorithm name; the result may be null.
 */
package crypto

interface EnginePolicy {
    fun getInstance(algorithm: String): Any?
}
