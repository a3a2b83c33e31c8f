/*
 * Holds the builder it was made from and a tenant id that stays null until a caller sets it.
 */
package authapi

/** Settings sent with a request; tenantId names the tenant it is made for. */
class ActionSettings(val builder: SettingsBuilder) {
    var tenantId: String? = null
}
