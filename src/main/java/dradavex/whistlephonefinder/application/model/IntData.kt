/*
 * Wraps a keyed Int value as log data for the recorder contract.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class IntData(val key: String, val data: Int) : RecorderContract.LogData
