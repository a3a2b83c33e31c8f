/*
 * Receives an exception together with a string code and an optional message.
 */
package callback

interface ErrorReporter {
    fun error(e: Exception, code: String, message: String?)
}
