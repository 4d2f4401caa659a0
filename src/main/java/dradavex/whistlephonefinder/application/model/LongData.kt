/*
 * Wraps a keyed Long value as log data for the recorder contract.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class LongData(val key: String, val data: Long) : RecorderContract.LogData
