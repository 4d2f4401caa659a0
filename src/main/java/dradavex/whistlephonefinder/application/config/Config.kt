/*
 * App-wide settings kept as top-level values: timing, ad and sensitivity numbers, preference key
 * names, the premium state and the default recorder setting list. Each carries @Keep so code
 * shrinking does not strip it. PREMIUM and the setting list are plain vals, because an enum entry
 * and a list built by listOf cannot be compile-time constants.
 */
package dradavex.whistlephonefinder.application.config

import androidx.annotation.Keep
import dradavex.whistlephonefinder.application.model.DoubleSetting
import dradavex.whistlephonefinder.application.model.FloatSetting
import dradavex.whistlephonefinder.application.model.IntSetting
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.application.recorder.EVENT_TRIGGER_THRESHOLD
import dradavex.whistlephonefinder.application.recorder.MAX_FREQUENCY
import dradavex.whistlephonefinder.application.recorder.MIN_DECIBEL
import dradavex.whistlephonefinder.application.recorder.MIN_FREQUENCY
import dradavex.whistlephonefinder.application.recorder.RecorderContract
import dradavex.whistlephonefinder.application.recorder.TIME_INTERVAL_MILLIS

@Keep
const val SAFE_POWER = false

/**
 * The product is 604,800,000 ms and is computed in Int, whose maximum is 2,147,483,647, so a span
 * of four weeks written the same way would overflow.
 */
@Keep
const val REWARDED_TIME_ITEMS = 7 * 24 * 60 * 60 * 1000//WEEK

@Keep
const val SYSTEM_BUTTON_BACK_DELAY = 2000

@Keep
const val INTERSTITIAL_AD_PER = 0.6

@Keep
const val DEF_SENSITIVITY = 0.5f

@Keep
const val AD_SENSITIVITY = 0.7f

@Keep
const val SHARED_PREF = "data"

@Keep
const val SCREEN_STATUS = "screen_status"

@Keep
val PREMIUM = Premium.NOT

@Keep
const val CONTENT_FOR_SALE = "vip"

/**
 * Detection parameters keyed by name. The whistle band is 1050 to 2200 Hz, and a sample is taken
 * every 400 ms. The keys must match the names the recorder looks up.
 */
@Keep
val WHISTLING_DEFAULT_SETTING: List<RecorderContract.RecorderSetting> = listOf(
    IntSetting(TIME_INTERVAL_MILLIS, 400),
    FloatSetting(EVENT_TRIGGER_THRESHOLD, 1.0f),
    DoubleSetting(MIN_DECIBEL, 10.0),
    DoubleSetting(MIN_FREQUENCY, 1050.0),
    DoubleSetting(MAX_FREQUENCY, 2200.0))

@Keep
const val AUTOMATIC_DISPLAY_PAYWALL_DIALOG = true

@Keep
const val AUTOSTART_SERVICE = true
