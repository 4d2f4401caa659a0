/*
 * Carries a string key and a long value as one log entry.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class LongData(val key: String, val data: Long) : RecorderContract.LogData
