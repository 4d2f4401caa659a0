/*
 * Defines the setting keys the DetectionAPI setting setter matches. Every key starts with TAG, and
 * that setter ignores keys that do not.
 */
package su.telmetro.recorder_use_wavcalculator

internal const val TAG = "DetectionAPI.WavCalculator."

// int(minimum<=<=maximum)
const val MAX_AMPLITUDE = TAG+"maxAmplitude"
const val MIN_AMPLITUDE = TAG+"minAmplitude"

// Double(minimum<=<=maximum)
const val MAX_FREQUENCY = TAG+"maxFrequency"
const val MIN_FREQUENCY = TAG+"minFrequency"

// Double(minimum<=<=maximum)
const val MAX_DECIBEL = TAG+"maxDecibel"
const val MIN_DECIBEL = TAG+"minDecibel"

// int
const val SAMPLE_RATE = TAG+"sampleRate"
