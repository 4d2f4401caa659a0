/*
 * Contract for a recorder driven by prepare, start, pause and stop calls, exposing its recording
 * and paused state and start time, and reporting lifecycle events, LogData progress and errors to
 * a RecorderCallback. LogData and RecorderSetting declare no members.
 */
package su.telmetro.recorder

/**
 * Recorder Contract
 */

interface RecorderContract {

    interface LogData

    interface RecorderSetting

    interface RecorderCallback {
        fun onPrepareRecord()

        fun onStartRecord()

        fun onPauseRecord()

        fun onStopRecord()

        fun onProgress(log: LogData)

        fun onError(throwable: Exception)
    }

    interface Recorder {
        var recorderCallback: RecorderCallback?
        var setting: List<RecorderSetting>?
        var startTimeMillis: Long?
        val isRecording: Boolean
        val isPaused: Boolean

        fun prepare()

        fun startRecording()

        fun pauseRecording()

        fun stopRecording()
    }

}
