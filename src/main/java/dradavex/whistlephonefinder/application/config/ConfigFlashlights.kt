/*
 * Defines three flash modes that share one icon and one premium level and differ only in their
 * timeInMillis arrays, of 5, 11 and 17 entries, each starting at 0.
 */
package dradavex.whistlephonefinder.application.config

import androidx.annotation.Keep
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.model.Premium.STEP1
import dradavex.whistlephonefinder.application.setting.SettingFlashlight.Item

@Keep
const val DEF_FLASHLIGHT = false

/**
 * The uniqueName strings repeat those in VIBRATIONS, so a name is unique only within this list and
 * must be looked up together with its kind.
 */
@Keep
val FLASHLIGHTS = listOf(
    Item(
        uniqueName = "Settings_Mode0",
        iconRes = R.drawable.ic_flashlight,
        timeInMillis = longArrayOf(0, 40, 10, 60, 200),
        premium = STEP1
    ),
    Item(
        uniqueName = "Settings_Mode1",
        iconRes = R.drawable.ic_flashlight,
        timeInMillis = longArrayOf(0, 30, 30, 40, 30, 50, 300, 60, 30, 60, 30),
        premium = STEP1
    ),
    Item(
        uniqueName = "Settings_Mode2",
        iconRes = R.drawable.ic_flashlight,
        timeInMillis = longArrayOf(
            0, 20, 10, 30, 20, 10, 50, 10, 20, 40, 100,
            50, 50, 40, 100, 50, 50
        ),
        premium = STEP1
    )
)
