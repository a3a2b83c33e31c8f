/*
 * Both checks return the string they were given, so they can be used inline, and both throw
 * IllegalArgumentException on failure; requireNotEmpty accepts " ", while requireText rejects it.
 */
package checks

object Precondition {
    @JvmStatic
    fun requireNotEmpty(s: String?): String {
        require(!s.isNullOrEmpty()) { "Given String is empty or null" }
        return s
    }

    @JvmStatic
    fun requireText(s: String?): String {
        require(!s.isNullOrBlank()) { "Given String has no text" }
        return s
    }
}
