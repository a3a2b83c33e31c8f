/*
 * Holds the name of the app a user belongs to, fixed when the user is made.
 */
package authimpl

class UserImpl(val appName: String)
