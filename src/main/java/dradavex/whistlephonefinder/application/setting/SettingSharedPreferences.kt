package dradavex.whistlephonefinder.application.setting

import android.content.SharedPreferences

class SettingSharedPreferences(private val SHARED_PREF: SharedPreferences): SettingContract {
    override fun get(key: String, defaultValue: String?): String? {
        return SHARED_PREF.getString(key, defaultValue)
    }

    override fun set(key: String, value: String?) {
        val edit = SHARED_PREF.edit()
        value?.let {
            edit.putString(key, it)
        }

        if(value == null){
            edit.remove(key)
        }

        edit.apply()
    }
}
