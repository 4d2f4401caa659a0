/*
 * Carries a string key and a string value as one log entry.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class StringData(val key: String, val data: String):RecorderContract.LogData
