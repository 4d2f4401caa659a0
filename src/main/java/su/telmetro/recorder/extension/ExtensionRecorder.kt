/*
 * Wraps an optional recorder and passes its properties and commands through, with reads giving
 * null or false while no recorder is set. Each command first calls init, which points the
 * forwarding callback at the current recorderCallback and installs it on the wrapped recorder, so
 * a listener changed between commands takes effect at the next one. With no recorder, init reports
 * a NullPointerException through that callback and the command is skipped.
 */
package su.telmetro.recorder.extension

import su.telmetro.recorder.RecorderContract

abstract class ExtensionRecorder(recorder: RecorderContract.Recorder? = null) :
    RecorderContract.Recorder {

    open var recorder: RecorderContract.Recorder? = recorder

    protected open val callback: RecorderContract.RecorderCallback = RecorderCallback()
    override var recorderCallback: RecorderContract.RecorderCallback? = null

    protected open fun init(): RecorderContract.Recorder? {
        (callback as? RecorderCallback)?.recorderCallback = recorderCallback
        recorder?.recorderCallback = callback
        // The error goes to the listener wired at the top of init, so a listener set before the
        // command still learns that nothing ran.
        if (recorder==null)
            callback.onError(
                NullPointerException(
                    "Error starting! Null recorder. Prepare recorder! \r\n$this"
                )
            )
        return recorder
    }

    override var startTimeMillis: Long?
        get() = recorder?.startTimeMillis
        set(value) {
            recorder?.startTimeMillis = value
        }

    override var setting: List<RecorderContract.RecorderSetting>?
        get() = recorder?.setting
        set(value) {
            recorder?.setting = value
        }

    override val isRecording: Boolean
        get() = recorder?.isRecording == true

    override val isPaused: Boolean
        get() = recorder?.isPaused == true

    override fun prepare() {
        init()?.prepare()
    }

    override fun startRecording() {
        init()?.startRecording()
    }

    override fun pauseRecording() {
        init()?.pauseRecording()
    }

    override fun stopRecording() {
        init()?.stopRecording()
    }

    override fun toString(): String {
        return recorder.toString()
    }

    /**
     * Holds a single target and forwards each event to it, dropping the event while the target is
     * null.
     */
    open class RecorderCallback(
        open var recorderCallback: RecorderContract.RecorderCallback? = null
    ) : RecorderContract.RecorderCallback {

        override fun onPrepareRecord() {
            recorderCallback?.onPrepareRecord()
        }

        override fun onStartRecord() {
            recorderCallback?.onStartRecord()
        }

        override fun onPauseRecord() {
            recorderCallback?.onPauseRecord()
        }

        override fun onStopRecord() {
            recorderCallback?.onStopRecord()
        }

        override fun onProgress(log: RecorderContract.LogData) {
            recorderCallback?.onProgress(log)
        }

        override fun onError(throwable: Exception) {
            recorderCallback?.onError(throwable)
        }

    }
}
