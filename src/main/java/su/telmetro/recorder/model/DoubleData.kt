/*
 * Log entry that holds a Double value under a string key.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class DoubleData(
    val key: String,
    val data: Double
) : RecorderContract.LogData
