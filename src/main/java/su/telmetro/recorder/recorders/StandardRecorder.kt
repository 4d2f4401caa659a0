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

    private var recordingThread: Thread? = null

    override var isRecording = false
        private set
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
        val setting = settings?.filterIsInstance<AudioRecordSetting>()?.last() ?: throw UnsupportedOperationException("AudioRecordSetting is empty!")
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
                } else {
                    try {

                        it.startRecording()
                        startTimeMillis = System.currentTimeMillis()

                        if (!isRecording) {
                            isRecording = true
                            recorderCallback?.onStartRecord()
                        }
                        val myLooper = Looper.myLooper()
                        myLooper?.let { looper ->
                            recordHandler = Handler(looper)
                        }

                        if (myLooper == null) {
                            try {
                                Looper.prepare()
                                val looper = Looper.myLooper()!!
                                recordHandler = Handler(looper)
                                // Looper.loop() blocks this thread and runs its message queue
                                // until the looper quits, so the lines after this block only run
                                // once it returns.
                                Looper.loop()
                            } catch (e: Exception) {
                                recordHandler = Handler()
                            }
                        }

                        val recordRunnable = Runnable {
                            getAudioData()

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
        var total = 0
        var read: Int
        // The read buffer is the larger of the platform minimum and the configured size, so a
        // configured value below the minimum is ignored.
        val bufferSize = max(bufferSizeInBytes, audioRecordSetting.bufferSizeInBytes)
        val bytes = ByteArray(bufferSize)

        // A paused session keeps the thread spinning here until it is resumed or stopped.
        while (isRecording) {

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
                total += read

                // A negative read is an AudioRecord error code; -3 is ERROR_INVALID_OPERATION, and
                // such a read is not delivered as progress.
                if (isRecording && -3 != read) {
                    onProgress(bytes)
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
