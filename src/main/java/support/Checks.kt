/*
 * check returns its argument typed as non-null and throws a NullPointerException with no message
 * when the argument is null.
 */
package support

object Checks {
    /** The value, or NullPointerException when it is null. */
    @JvmStatic
    fun <T> check(value: T?): T {
        if (value == null) {
            throw NullPointerException()
        }
        return value
    }
}
