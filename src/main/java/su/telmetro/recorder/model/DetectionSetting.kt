/*
 * Configures detection with a detection API, a recorder, a time interval in milliseconds and a
 * trigger threshold.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.DetectionContract
import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.recorders.StandardRecorder

/**
 * When no recorder is passed, each instance builds its own StandardRecorder.
 */
data class DetectionSetting(
    val detectionApi: DetectionContract.Detection,
    val recorder: RecorderContract.Recorder = StandardRecorder(),
    var timeIntervalMillis: Int = 200,
    var eventTriggerThreshold: Float = 0.6f
) : RecorderContract.RecorderSetting
