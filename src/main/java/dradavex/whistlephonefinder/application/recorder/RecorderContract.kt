/*
 * Declares the recorder side (settings access, start time, state flags, lifecycle commands) and
 * the callback side it reports to, with empty marker interfaces so that concrete setting and log
 * models can implement them.
 */
package dradavex.whistlephonefinder.application.recorder

interface RecorderContract {

    interface Recorder {
        fun getSetting(): List<RecorderSetting>?
        fun setSetting(settings: List<RecorderSetting>?)
        var startTimeMillis: Long?
        var recorderCallback: RecorderCallback?
        val isPaused: Boolean
        val isRecording: Boolean

        fun startRecording()
        fun prepare()
        fun stopRecording()
        fun pauseRecording()
    }

    interface RecorderCallback {
        fun onPrepareRecord()
        fun onStartRecord(startTimeMillis: Long? = null)
        fun onPauseRecord()
        fun onStopRecord()
        fun onProgress(log: LogData)
        fun onError(throwable: Exception)
    }

    interface RecorderSetting
    interface LogData
}
