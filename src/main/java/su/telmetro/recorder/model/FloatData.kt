/*
 * Log entry that holds a Float value under a string key.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class FloatData(
    val key: String,
    val data: Float
) : RecorderContract.LogData
