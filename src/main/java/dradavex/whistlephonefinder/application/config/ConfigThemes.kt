/*
 * Offers three theme choices. Each one pairs a name with a lambda that calls
 * AppCompatDelegate.setDefaultNightMode, so picking an item does nothing until its applyTheme is
 * invoked.
 */
package dradavex.whistlephonefinder.application.config

import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import dradavex.whistlephonefinder.application.setting.SettingTheme.Item

/**
 * setDefaultNightMode sets the mode for every AppCompat activity in the process, not just the
 * caller.
 */
@Keep
val THEMES = listOf(
    Item(
        uniqueName = "Auto",
        applyTheme = { AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM) }),
    Item(
        uniqueName = "Theme Light",
        applyTheme = { AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_NO) }),
    Item(
        uniqueName = "Theme Black",
        applyTheme = { AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_YES) }),
)
