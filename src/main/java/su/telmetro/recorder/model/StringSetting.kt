/*
 * Pairs a string key with an optional string as a recorder setting.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class StringSetting(val key: String, val data: String?):
  RecorderContract.RecorderSetting
