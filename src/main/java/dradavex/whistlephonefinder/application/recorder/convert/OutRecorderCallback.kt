/*
 * Passes recorder lifecycle events from the app's callback interface on to a library callback,
 * converting progress log data to the library's types before forwarding it.
 */
package dradavex.whistlephonefinder.application.recorder.convert

import dradavex.whistlephonefinder.application.model.FloatData
import dradavex.whistlephonefinder.application.model.IntData
import dradavex.whistlephonefinder.application.model.StringData
import dradavex.whistlephonefinder.application.recorder.RecorderContract

class OutRecorderCallback(private val recorderCallback: su.telmetro.recorder.RecorderContract.RecorderCallback) :
    RecorderContract.RecorderCallback {
    override fun onPrepareRecord() {
        recorderCallback.onPrepareRecord()
    }

    override fun onStartRecord(startTimeMillis: Long?) {
        // The library callback takes no argument, so startTimeMillis is dropped here.
        recorderCallback.onStartRecord()
    }

    override fun onPauseRecord() {
        recorderCallback.onPauseRecord()
    }

    override fun onStopRecord() {
        recorderCallback.onStopRecord()
    }

    override fun onProgress(log: RecorderContract.LogData) {
        // Only IntData, FloatData and StringData are converted and forwarded; any other LogData
        // reaches no branch and is not passed on.
        when (log) {
            is IntData -> recorderCallback.onProgress(convert(log))
            is FloatData -> recorderCallback.onProgress(convert(log))
            is StringData -> recorderCallback.onProgress(convert(log))
        }
    }

    override fun onError(throwable: Exception) {
        recorderCallback.onError(throwable)
    }

    // Generic overload that ignores its argument.
    fun <T> onProgress(log: T) {}
}
