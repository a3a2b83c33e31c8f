/*
 * Wraps a single token string, which may be null.
 */
package authapi

class TokenResult(val token: String?)
