/*
 * Keyed Int recorder setting whose value is allowed to be null.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class IntSetting(val key: String, val data: Int?) : RecorderContract.RecorderSetting
