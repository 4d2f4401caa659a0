/*
 * Log entry for the recorder contract holding a timestamped probability, an interval and two
 * counts, with detect defaulting to false.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class DetectProbabilityData(
    val millis: Long,
    val probability: Double,
    val timeInterval: Int,
    val countDetect: Int,
    val countRow: Int,
    val detect: Boolean = false,
) : RecorderContract.LogData
