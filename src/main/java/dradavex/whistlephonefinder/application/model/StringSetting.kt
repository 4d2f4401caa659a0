/*
 * Keyed String recorder setting whose value is allowed to be null.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class StringSetting(val key: String, val data: String?) : RecorderContract.RecorderSetting
