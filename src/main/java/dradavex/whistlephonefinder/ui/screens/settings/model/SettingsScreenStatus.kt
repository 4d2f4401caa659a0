/*
 * Defines, for each settings screen status, the ordered rows a settings list shows. Each row pairs
 * a layout resource with a settings item class. Both constants build their lists once, when the
 * enum is first loaded, and keep the same order. PRIVATE is DEFAULT without the SettingsStore row,
 * so it holds 11 rows against 12. A row added to one list must be added to the other by hand.
 */
package dradavex.whistlephonefinder.ui.screens.settings.model

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsFlashlight
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsHelp
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsMelody
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsRate0
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsSafePower
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsSensitivity
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsShare
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsStore
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsTermOfUse
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsTheme
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsVersion
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsVibration

/**
 * The order of items is the display order. The list is a read-only List, so a different row set
 * means switching constants rather than editing the list. Each Item takes the layout id first and
 * the class second.
 */
enum class SettingsScreenStatus(val items: List<RecyclerViewAdapter.Item>) {

    /**
     * The full row set has 12 rows: help, sensitivity, melody, vibration, flashlight, safe power
     * and theme, then store, share, SettingsRate0, terms of use and version.
     */
    DEFAULT(
        listOf(
            RecyclerViewAdapter.Item(R.layout.item_setting_help, SettingsHelp::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_sensitivity, SettingsSensitivity::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_melody, SettingsMelody::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_vibration, SettingsVibration::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_flashlight, SettingsFlashlight::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_safe_power, SettingsSafePower::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_theme, SettingsTheme::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_store, SettingsStore::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_share, SettingsShare::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_rate0, SettingsRate0::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_term_of_use, SettingsTermOfUse::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_version, SettingsVersion::class.java),
        )
    ),

    /**
     * It keeps the rows and order of DEFAULT but leaves out the store row between theme and share,
     * so share sits at index 7 instead of 8.
     */
    PRIVATE(
        listOf(
            RecyclerViewAdapter.Item(R.layout.item_setting_help, SettingsHelp::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_sensitivity, SettingsSensitivity::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_melody, SettingsMelody::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_vibration, SettingsVibration::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_flashlight, SettingsFlashlight::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_safe_power, SettingsSafePower::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_theme, SettingsTheme::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_share, SettingsShare::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_rate0, SettingsRate0::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_term_of_use, SettingsTermOfUse::class.java),
            RecyclerViewAdapter.Item(R.layout.item_setting_version, SettingsVersion::class.java),
        )
    ),

}
