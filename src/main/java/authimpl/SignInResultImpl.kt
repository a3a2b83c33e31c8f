/*
 * Bundles a user, details and a credential, each of any type and each nullable.
 */
package authimpl

class SignInResultImpl(val user: Any?, val details: Any?, val credential: Any?)
