/*
 * Log entry that pairs a WavData block with optional amplitude, decibel and frequency values, each
 * null unless given; detect defaults to true.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class CalculatedWavData(
    val waveData: WavData,
    val amplitude: Int? = null,
    val decibel: Double? = null,
    val frequency: Double? = null,
    val detect: Boolean = true
) : RecorderContract.LogData
