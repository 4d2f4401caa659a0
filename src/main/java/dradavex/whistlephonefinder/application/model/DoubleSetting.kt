/*
 * Keyed Double recorder setting whose value is allowed to be null.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class DoubleSetting(val key: String, val data: Double?) : RecorderContract.RecorderSetting
