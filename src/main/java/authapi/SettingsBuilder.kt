/*
 * Holds only a kind number, fixed when the builder is made.
 */
package authapi

class SettingsBuilder(val kind: Int)
