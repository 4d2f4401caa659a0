/*
 * Wraps an application-side recorder callback so the su.telmetro recorder can report to it,
 * passing lifecycle and error calls straight through and converting progress entries into
 * application models.
 */
package dradavex.whistlephonefinder.application.recorder.convert

import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.model.CalculatedWavData
import su.telmetro.recorder.model.DetectProbabilityData

class InRecorderCallback(private val recorderCallback: dradavex.whistlephonefinder.application.recorder.RecorderContract.RecorderCallback) :
    RecorderContract.RecorderCallback {
    override fun onPrepareRecord() {
        recorderCallback.onPrepareRecord()
    }

    /**
     * No start time is passed, so the wrapped callback gets its default of null.
     */
    override fun onStartRecord() {
        recorderCallback.onStartRecord()
    }

    override fun onPauseRecord() {
        recorderCallback.onPauseRecord()
    }

    override fun onStopRecord() {
        recorderCallback.onStopRecord()
    }

    /**
     * Only the two listed entry types are converted and forwarded; any other entry is dropped
     * without notice.
     */
    override fun onProgress(log: RecorderContract.LogData) {
        when(log) {
            is CalculatedWavData -> recorderCallback.onProgress(convert(log))
            is DetectProbabilityData -> recorderCallback.onProgress(convert(log))
        }
    }

    override fun onError(throwable: Exception) {
        recorderCallback.onError(throwable)
    }

    fun <T> onProgress(log: T) {
    }
}
