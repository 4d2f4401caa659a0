/*
 * Setting keys for the event trigger threshold and time interval, each prefixed with TAG.
 */
package su.telmetro.recorder

const val TAG = "DetectionAPI."
const val EVENT_TRIGGER_THRESHOLD = TAG + "eventTriggerThreshold"
const val TIME_INTERVAL_MILLIS = TAG + "timeIntervalMillis"
