/*
 * Wraps a keyed Double value as log data for the recorder contract.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class DoubleData(val key: String, val data: Double) : RecorderContract.LogData
