/*
 * Keyed Float recorder setting whose value is allowed to be null.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class FloatSetting(val key: String, val data: Float?) : RecorderContract.RecorderSetting
