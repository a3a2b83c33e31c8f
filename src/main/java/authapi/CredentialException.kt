/*
 * Carries a message plus a credential of any type that stays null until a caller sets it.
 */
package authapi

/** A sign-in failure; credential is the one a caller can retry with. */
class CredentialException(message: String?) : Exception(message) {
    var credential: Any? = null
}
