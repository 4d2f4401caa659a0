/*
 * Pairs a string key with an optional long as a recorder setting.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class LongSetting(val key: String, val data: Long?) : RecorderContract.RecorderSetting
