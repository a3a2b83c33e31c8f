/*
 * Hands back one shared AppHandle per name: the first request creates it, under a lock on the map,
 * and later requests reuse it.
 */
package appcore

/** The one handle of an app name. */
class AppHandle private constructor(val name: String) {
    companion object {
        private val instances = HashMap<String, AppHandle>()

        @JvmStatic
        fun getInstance(name: String): AppHandle = synchronized(instances) {
            instances.getOrPut(name) { AppHandle(name) }
        }
    }
}
