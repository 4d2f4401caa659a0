/*
 * Groups the detection API, recorder, polling interval and trigger threshold into one recorder
 * setting.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract
import su.telmetro.recorder.DetectionContract
import su.telmetro.recorder.recorders.StandardRecorder

/**
 * Only the interval and threshold are var, so they can be changed after construction.
 */
data class DetectionSetting(
    val detectionApi: DetectionContract.Detection,
    val recorder: su.telmetro.recorder.RecorderContract.Recorder = StandardRecorder(),
    var timeIntervalMillis: Int = 200,
    var eventTriggerThreshold: Float = 0.6f
) : RecorderContract.RecorderSetting
