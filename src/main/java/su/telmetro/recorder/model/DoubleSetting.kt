/*
 * Setting that holds a Double, which may be null, under a string key.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class DoubleSetting(
    val key: String,
    val data: Double?
) : RecorderContract.RecorderSetting
