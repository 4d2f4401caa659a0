/*
 * Pairs a string key with an optional integer as a recorder setting.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class IntSetting(val key: String, val data: Int?) : RecorderContract.RecorderSetting
