/*
 * k2 is put after k1, so when the two keys are equal, v2 is the value that remains.
 */
package maps

object MapPuts {
    /** Puts k1 to v1 and k2 to v2. */
    @JvmStatic
    fun <K, V> putPair(v1: V, map: MutableMap<K, V>, k1: K, v2: V, k2: K) {
        map[k1] = v1
        map[k2] = v2
    }
}
