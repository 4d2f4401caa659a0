/*
 * Log entry that holds an Int value under a string key.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class IntData(
    val key: String,
    val data: Int
) : RecorderContract.LogData
