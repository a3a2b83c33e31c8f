/*
 * Holds one pending credential of any type, which may be null and can be replaced.
 */
package authimpl

class PendingCredentialHolder(var pendingCredential: Any?)
