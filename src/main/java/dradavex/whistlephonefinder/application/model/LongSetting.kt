/*
 * Keyed Long recorder setting whose value is allowed to be null.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class LongSetting(val key: String, val data: Long?) : RecorderContract.RecorderSetting
