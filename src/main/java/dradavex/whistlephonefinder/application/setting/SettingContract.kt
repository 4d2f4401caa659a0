/*
 * Key-value read and write operations, usable with indexing syntax.
 */
package dradavex.whistlephonefinder.application.setting

interface SettingContract {
    operator fun get(key: String, defaultValue: String? = null): String?
    operator fun set(key: String, value: String?)
}
