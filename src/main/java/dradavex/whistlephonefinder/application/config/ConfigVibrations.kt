/*
 * Defines three vibration patterns. Each pairs a timeInMillis array with an amplitude array of the
 * same length (4, 6 and 10 entries), and the amplitudes stay within 0 to 255.
 */
package dradavex.whistlephonefinder.application.config

import androidx.annotation.Keep
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.model.Premium.STEP1
import dradavex.whistlephonefinder.application.setting.SettingVibration.Item

@Keep
const val DEF_VIBRATION = false

/**
 * Amplitudes are 0 on every even index, which makes those steps pauses. Mode0 lasts 80+40+600 =
 * 720 ms, and Mode2 lasts 2410 ms.
 */
@Keep
val VIBRATIONS = listOf(
    Item(
        uniqueName = "Settings_Mode0",
        iconRes = R.drawable.ic_vibration,
        timeInMillis = longArrayOf(0, 80, 40, 600),
        amplitude = intArrayOf(0, 255, 0, 255),
        premium = STEP1
    ),
    Item(
        uniqueName = "Settings_Mode1",
        iconRes = R.drawable.ic_vibration,
        timeInMillis = longArrayOf(0, 100, 50, 200, 30, 600),
        amplitude = intArrayOf(0, 255, 0, 235, 0, 205),
        premium = STEP1
    ),
    Item(
        uniqueName = "Settings_Mode2",
        iconRes = R.drawable.ic_vibration,
        timeInMillis = longArrayOf(0, 40, 10, 50, 30, 500, 50, 160, 70, 1500),
        amplitude = intArrayOf(
            0, 255,
            0, 255,
            0, 255,
            0, 255,
            0, 255
        ),
        premium = STEP1
    )
)
