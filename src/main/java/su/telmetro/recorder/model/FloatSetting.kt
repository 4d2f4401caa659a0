/*
 * Setting that holds a Float, which may be null, under a string key.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class FloatSetting(
    val key: String,
    val data: Float?
) : RecorderContract.RecorderSetting
