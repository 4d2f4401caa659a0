/*
 * Wraps a keyed Float value as log data for the recorder contract.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class FloatData(val key: String, val data: Float) : RecorderContract.LogData
