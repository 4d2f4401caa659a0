/*
 * Wraps a keyed String value as log data for the recorder contract.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class StringData(val key: String, val data: String) : RecorderContract.LogData
