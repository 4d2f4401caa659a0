/*
 * Names detection settings by dotted key strings: the sample rate and the six amplitude, decibel
 * and frequency bounds share the WavCalculator prefix, while the trigger threshold and time
 * interval sit directly under the detection prefix.
 */
package dradavex.whistlephonefinder.application.recorder

/**
 * These are setting keys, not values.
 */
const val SAMPLE_RATE = "DetectionAPI.WavCalculator.sampleRate"
const val MIN_AMPLITUDE = "DetectionAPI.WavCalculator.minAmplitude"
const val MAX_AMPLITUDE = "DetectionAPI.WavCalculator.maxAmplitude"
const val MIN_DECIBEL = "DetectionAPI.WavCalculator.minDecibel"
const val MAX_DECIBEL = "DetectionAPI.WavCalculator.maxDecibel"
const val MIN_FREQUENCY = "DetectionAPI.WavCalculator.minFrequency"
const val MAX_FREQUENCY = "DetectionAPI.WavCalculator.maxFrequency"
const val EVENT_TRIGGER_THRESHOLD = "DetectionAPI.eventTriggerThreshold"
const val TIME_INTERVAL_MILLIS = "DetectionAPI.timeIntervalMillis"
