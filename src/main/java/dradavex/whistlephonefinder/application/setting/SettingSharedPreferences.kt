/*
 * Adapts SharedPreferences to SettingContract, storing every setting as a string.
 */
package dradavex.whistlephonefinder.application.setting

import android.content.SharedPreferences

class SettingSharedPreferences(private val sharedPreferences: SharedPreferences): SettingContract {
    override fun get(key: String, defaultValue: String?): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    override fun set(key: String, value: String?) {
        val edit = sharedPreferences.edit()
        value?.let {
            edit.putString(key, it)
        }

        // A null value removes the key instead of storing it.
        if(value == null){
            edit.remove(key)
        }

        // apply updates memory at once and writes to disk asynchronously.
        edit.apply()
    }
}
