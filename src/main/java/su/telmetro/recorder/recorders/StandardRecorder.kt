package su.telmetro.recorder.recorders

import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.model.AudioRecordSetting
import su.telmetro.recorder.model.WavData
import kotlin.math.max

class StandardRecorder : RecorderContract.Recorder {

    private lateinit var audioRecordSetting: AudioRecordSetting
    private var bufferSizeInBytes = 0

    override var recorderCallback: RecorderContract.RecorderCallback? = null

    private var recorder: AudioRecord? = null

    private var recordHandler: Handler? = null

    // Read by the read thread, which ends once another session's thread replaces it.
    @Volatile
    private var recordingThread: Thread? = null

    // Set on the caller's thread and read by the read thread's loop.
    @Volatile
    override var isRecording = false
        private set
    @Volatile
    override var isPaused = false
        private set

    override var startTimeMillis: Long? = null

    constructor() {
        audioRecordSetting = AudioRecordSetting()
    }

    constructor(audioRecordSetting: AudioRecordSetting) {
        this.audioRecordSetting = audioRecordSetting
    }

    constructor(setting: RecorderContract.RecorderSetting) {
        audioRecordSetting = (setting as? AudioRecordSetting)
                ?: throw UnsupportedOperationException("AudioRecordSetting is empty!")
    }

    constructor(settings: List<RecorderContract.RecorderSetting>?) {
        // A null list or one with no AudioRecordSetting is rejected; when several are given, the
        // last one wins.
        val setting = settings?.filterIsInstance<AudioRecordSetting>()?.lastOrNull() ?: throw UnsupportedOperationException("AudioRecordSetting is empty!")
        audioRecordSetting = setting
    }

    override fun prepare() {
        // A new AudioRecord is never created while a session is running; the caller must stop
        // first.
        if (isRecording) {
            recorderCallback?.onError(NullPointerException("The data collection process is in progress, first stop [stopRecording] the previous process before creating a new one!"))
            return
        }

        try {
            bufferSizeInBytes = AudioRecord.getMinBufferSize(audioRecordSetting.sampleRate, audioRecordSetting.channelConfig, audioRecordSetting.audioFormat)
            if (bufferSizeInBytes == AudioRecord.ERROR || bufferSizeInBytes == AudioRecord.ERROR_BAD_VALUE) {
                bufferSizeInBytes = AudioRecord.getMinBufferSize(audioRecordSetting.sampleRate, audioRecordSetting.channelConfig, audioRecordSetting.audioFormat)
            }

            // A recorder prepared before and not started is released, not leaked.
            recorder?.release()
            recorder = AudioRecord(
                    audioRecordSetting.audioSource,
                    audioRecordSetting.sampleRate,
                    audioRecordSetting.channelConfig,
                    audioRecordSetting.audioFormat,
                    bufferSizeInBytes
            )
        } catch (e: Exception) {
            recorderCallback?.onError(e)
            return
        }

        // AudioRecord can be constructed with unusable parameters without throwing, so readiness
        // is judged by its state.
        if (recorder?.state == AudioRecord.STATE_INITIALIZED) {
            recorderCallback?.onPrepareRecord()
        } else {
            recorderCallback?.onError(NullPointerException("Error preparing! Null recorder. \r\n$this"))
        }
    }

    override fun startRecording() {

        recorder?.let {
            if (it.state == AudioRecord.STATE_INITIALIZED) {
                // Resuming restarts the same AudioRecord without a new thread or a new start time,
                // and reports the change through onPauseRecord with isPaused already false.
                if (isPaused) {
                    it.startRecording()
                    isPaused = false
                    recorderCallback?.onPauseRecord()
                } else if (!isRecording) {
                    // A session already recording is left as it is: no second read thread.
                    try {

                        it.startRecording()
                        startTimeMillis = System.currentTimeMillis()

                        if (!isRecording) {
                            isRecording = true
                            recorderCallback?.onStartRecord()
                        }
                        // A thread without a looper gets no handler: the read thread then
                        // delivers the callbacks and stops the recorder itself.
                        recordHandler = Looper.myLooper()?.let { looper ->
                            Handler(looper)
                        }

                        val recordRunnable = Runnable {
                            getAudioData()
                            // A thread whose session was stopped or replaced leaves the recorder
                            // as it is.
                            if (recordingThread !== Thread.currentThread()) return@Runnable

                            //stop the recorder on the handler's thread when a handler exists
                            recordHandler?.post {
                                stopRecording()
                            }

                            //otherwise stop it directly
                            if (recordHandler == null) {
                                stopRecording()
                            }
                        }

                        recordingThread = Thread(recordRunnable, "StandardRecorder Thread")
                        recordingThread?.start()

                    } catch (e: IllegalStateException) {
                        recorderCallback?.onError(e)
                        stopRecording()
                    }
                }
            } else {
                recorderCallback?.onError(NullPointerException("Error starting! Recorder state ${it.state}!"))
            }
        }

        // Without prepare() there is no recorder, and start only reports an error.
        if (recorder == null) {
            recorderCallback?.onError(NullPointerException("Error starting! Null recorder. Prepare recorder! \r\n$this"))
        }
    }

    override fun pauseRecording() {
        if (recorder != null && isRecording) {
            recorder?.stop()
            if (!isPaused) {
                isPaused = true
                recorderCallback?.onPauseRecord()
            }
        }

        // With no recorder, any leftover flags are cleared and their callbacks fired before the
        // error is reported.
        if (recorder == null) {
            if (isRecording) {
                isRecording = false
                recorderCallback?.onStopRecord()
            }
            if (isPaused) {
                isPaused = false
                recorderCallback?.onPauseRecord()
            }
            recorderCallback?.onError(NullPointerException("Error starting! Null recorder. Prepare recorder! \r\n$this"))
        }
    }

    override fun stopRecording() {

        // Both flags are cleared before the thread is interrupted, so the loop in getAudioData
        // sees isRecording false and exits.
        if (isRecording) {
            isRecording = false
            recorderCallback?.onStopRecord()
        }

        if (isPaused) {
            isPaused = false
            recorderCallback?.onPauseRecord()
        }

        // Teardown order is thread, queued callbacks, then stop and release; recorder is set to
        // null so a later start requires prepare().
        try {
            recordingThread?.interrupt()
            // The stopped session's thread then ends without stopping a later session.
            recordingThread = null
            recordHandler?.removeCallbacksAndMessages(null)

            if (recorder?.state == AudioRecord.STATE_INITIALIZED) {
                recorder?.stop()
            }
            recorder?.release()
            recorder = null
        } catch (e: IllegalStateException) {
            recorderCallback?.onError(e)
        }
        // A null start time marks that no session is active.
        startTimeMillis = null
    }

    override var setting: List<RecorderContract.RecorderSetting>?
        // A copy is returned so callers cannot change the live setting.
        get() = listOf(audioRecordSetting.copy())
        set(settings) {
        settings?.let {
            it.filterIsInstance<AudioRecordSetting>()
                    .lastOrNull()
                    ?.let { setting ->
                        if (setting != audioRecordSetting) {
                            audioRecordSetting =  setting
                            // A running session is torn down and rebuilt so the new format takes
                            // effect; a prepared but idle recorder is only re-prepared.
                            if (isRecording) {
                                stopRecording()
                                prepare()
                                startRecording()
                            } else {
                                if (recorder != null) {
                                    stopRecording()
                                    prepare()
                                }
                            }
                        }
                    }
        }
        }

    override fun toString(): String = audioRecordSetting.toString()

    private fun getAudioData() {
        var read: Int
        // The read buffer is the larger of the platform minimum and the configured size, so a
        // configured value below the minimum is ignored.
        val bufferSize = max(bufferSizeInBytes, audioRecordSetting.bufferSizeInBytes)
        val bytes = ByteArray(bufferSize)

        // A paused session keeps the thread spinning here until it is resumed or stopped, or
        // another session's thread replaces this one.
        while (isRecording && recordingThread === Thread.currentThread()) {

            if (isPaused) {
                continue
            }

            val currentRecorder = recorder
            if (currentRecorder != null) {
                // With no callback there is no one to deliver data to, so the read thread ends
                // without stopping the recorder.
                if (recorderCallback == null) {
                    return
                }
                read = currentRecorder.read(bytes, 0, bufferSize)

                // A negative read is an AudioRecord error code and is not delivered as progress; a
                // read delivers the bytes it read, in its own array, since the next read reuses the
                // buffer before a posted delivery runs.
                if (isRecording && read > 0) {
                    onProgress(bytes.copyOf(read))
                }
            }

            if (recorder == null) {
                val e = NullPointerException("Error starting! Null recorder. Prepare recorder!")

                //report the error on the handler's thread when a handler exists
                recordHandler?.post {
                    recorderCallback?.onError(e)
                }

                //otherwise report it directly
                if (recordHandler == null) {
                    recorderCallback?.onError(e)
                }
                break
            }
        }
    }

    private fun onProgress(bytes: ByteArray) {
        val wavData = WavData(System.currentTimeMillis(), bytes)

        //deliver on the handler's thread when a handler exists
        recordHandler?.post {
            recorderCallback?.onProgress(wavData)
        }

        //otherwise deliver directly
        if (recordHandler == null) {
            recorderCallback?.onProgress(wavData)
        }
    }
}
