/*
 * Log entry that records a detection probability at a millisecond timestamp, together with its
 * time interval and two counts; detect defaults to false.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class DetectProbabilityData(
    val millis: Long,
    val probability: Double,
    val timeInterval: Int,
    val countDetect: Int,
    val countRow: Int,
    val detect: Boolean = false
) : RecorderContract.LogData
