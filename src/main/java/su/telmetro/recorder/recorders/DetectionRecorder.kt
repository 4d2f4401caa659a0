/*
 * Wraps an inner recorder so that each audio frame it reports is also passed to a detection API,
 * and turns the detection results into a rolling probability reported through the recorder
 * callback. Frames enter bufferData keyed by their millis with no result yet. The detection API's
 * callback fills in each result, which triggers a recount over the buffer and then pruning of old
 * keys. The DetectionSetting holds the detection API, the inner recorder, the interval and the
 * threshold, and is shared by init, prepare, the setting property and both callbacks.
 */
package su.telmetro.recorder.recorders

import su.telmetro.recorder.DetectionContract
import su.telmetro.recorder.EVENT_TRIGGER_THRESHOLD
import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.TAG
import su.telmetro.recorder.TIME_INTERVAL_MILLIS
import su.telmetro.recorder.extension.ExtensionRecorder
import su.telmetro.recorder.model.CalculatedWavData
import su.telmetro.recorder.model.DetectProbabilityData
import su.telmetro.recorder.model.DetectionSetting
import su.telmetro.recorder.model.FloatSetting
import su.telmetro.recorder.model.IntSetting
import su.telmetro.recorder.model.WavData

open class DetectionRecorder : ExtensionRecorder {
    protected lateinit var detectionSetting: DetectionSetting
    /**
     * Keys are frame millis in arrival order, and a null value means the frame was sent for
     * detection but no result has come back. Null entries count as not detected but still add to
     * the denominator of the probability.
     */
    private val bufferData: MutableMap<Long, CalculatedWavData?> = LinkedHashMap()

    constructor(
        detectionApi: DetectionContract.Detection
    ) : super() {
        this.detectionSetting = DetectionSetting(detectionApi)
    }

    constructor(
        detectionApi: DetectionContract.Detection,
        recorder: RecorderContract.Recorder
    ) : super() {
        this.detectionSetting = DetectionSetting(detectionApi, recorder)
    }

    constructor(
        detectionSetting: DetectionSetting
    ) : super() {
        this.detectionSetting = detectionSetting
    }

    /**
     * Only a DetectionSetting is accepted; any other setting type fails the cast and throws.
     */
    constructor(setting: RecorderContract.RecorderSetting) : super() {
        (setting as? DetectionSetting)?.let {
            this.detectionSetting = it
        } ?: throw UnsupportedOperationException("DetectionSetting is empty!")
    }

    constructor(settings: List<RecorderContract.RecorderSetting>) : super() {
        // The last DetectionSetting in the list wins, and with none the constructor throws. The
        // detection API receives the whole list.
        settings.filterIsInstance<DetectionSetting>().lastOrNull()?.let {
            this.detectionSetting = it
            it.detectionApi.setting = settings
        } ?: throw UnsupportedOperationException("DetectionSetting is empty!")

        settings.filterIsInstance<IntSetting>().filter {
            it.key.startsWith(TAG)
        }.forEach {
            if (it.key == TIME_INTERVAL_MILLIS) {
                // A matching key with null data falls back to 200 here, while an absent key leaves
                // the value already in the DetectionSetting unchanged; the threshold below works
                // the same way with 0.6f.
                this.detectionSetting.timeIntervalMillis = (it.data ?: 200)
            }
        }
        settings.filterIsInstance<FloatSetting>().filter {
            it.key.startsWith(TAG)
        }.forEach {
            if (it.key == EVENT_TRIGGER_THRESHOLD) {
                this.detectionSetting.eventTriggerThreshold = (it.data ?: 0.6f)
            }
        }
    }

    override fun init(): RecorderContract.Recorder? {
        // The recorder is taken from detectionSetting first, so super.init works on the recorder
        // that detectionSetting holds.
        this.recorder = detectionSetting.recorder
        return super.init()
    }

    override fun prepare() {
        super.prepare()
        this.recorder?.let {
            it.setting?.let {
                // The inner recorder's settings replace the detection API's settings only when
                // they are non-null.
                detectionSetting.detectionApi.setting = it
            }
        }
        // From here on, the detection API's results and its prepare, start and stop requests reach
        // this recorder through detectionCallback.
        detectionSetting.detectionApi.detectionCallback = detectionCallback
    }

    override fun stopRecording() {
        super.stopRecording()
        detectionSetting.detectionApi.interrupt()
    }

    override var setting: List<RecorderContract.RecorderSetting>?
        get() {
            // Reading the property also reassigns the recorder from detectionSetting, so the
            // parent's settings come from that recorder.
            this.recorder = detectionSetting.recorder
            val setting = super.setting
            var settings: List<RecorderContract.RecorderSetting> =
                listOf<RecorderContract.RecorderSetting>(
                    detectionSetting
                )
            val detectionSettings = detectionSetting.detectionApi.setting
            if (setting != null) {
                // The result is ordered as the parent's settings, then the DetectionSetting, then
                // the detection API's own settings; for example, two recorder entries and one API
                // entry give a list of four.
                settings = setting.plus(settings)
            }
            if (detectionSettings != null) {
                settings = settings.plus(detectionSettings)
            }

            return settings
        }
        set(value) {
            // The DetectionSetting is swapped, and the recorder refreshed from it, before the
            // recorder's settings and the DetectionAPI keys are applied, so those values land on the
            // new instance.
            value?.let {
                it.filterIsInstance<DetectionSetting>().lastOrNull()?.let {
                    this.detectionSetting = it
                }
            }
            this.recorder = detectionSetting.recorder
            super.setting = value
            value?.let {
                it.filterIsInstance<IntSetting>().filter {
                    it.key.startsWith(TAG)
                }.forEach {
                    if (it.key == TIME_INTERVAL_MILLIS) {
                        this.detectionSetting.timeIntervalMillis = (it.data ?: 200)
                    }
                }
            }
            value?.let {
                it.filterIsInstance<FloatSetting>().filter {
                    it.key.startsWith(TAG)
                }.forEach {
                    if (it.key == EVENT_TRIGGER_THRESHOLD) {
                        this.detectionSetting.eventTriggerThreshold = (it.data ?: 0.6f)
                    }
                }
            }
            // The detection API gets the same list, so a null value is passed on as null.
            detectionSetting.detectionApi.setting = value
        }

    override fun toString(): String {
        return "${detectionSetting.toString()} \r\n ${super.toString()}"
    }

    override val callback: ExtensionRecorder.RecorderCallback =
        object : ExtensionRecorder.RecorderCallback() {
            override fun onProgress(log: RecorderContract.LogData) {
                super.onProgress(log)
                (log as? WavData)?.let {
                    // Marks the frame as pending so the result callback accepts it. A repeated
                    // millis resets any stored result to null and keeps its original position in
                    // the LinkedHashMap.
                    bufferData[it.millis] = null
                    detectionSetting.detectionApi.isDetect(it)
                }
            }
        }

    private val detectionCallback =
        object : DetectionContract.DetectionCallback {
            override fun onPrepareRecord() {
                // The detection API can drive this recorder's lifecycle through these three
                // callbacks.
                this@DetectionRecorder.prepare()
            }

            override fun onStartRecord() {
                this@DetectionRecorder.startRecording()
            }

            override fun onStopRecord() {
                this@DetectionRecorder.stopRecording()
            }

            override fun onProgress(log: RecorderContract.LogData) {
                // Every log from the detection API is forwarded first, whether or not it is a
                // tracked frame.
                recorderCallback?.onProgress(log)

                // Aggregates detection results of buffered frames into a probability
                // and drops frames older than the configured interval.
                (log as? CalculatedWavData)?.let {
                    // Results for frames not in the buffer, such as ones already pruned, are
                    // ignored.
                    if (bufferData.contains(it.waveData.millis)) {
                        // The interval is clamped to at least 1, so a buffer holding a single
                        // frame, whose span is 0, always reports a count of 0.
                        if (detectionSetting.timeIntervalMillis < 1) {
                            detectionSetting.timeIntervalMillis = 1
                        }
                        // The prune cutoff comes from the wall clock and is compared directly
                        // against the frame millis keys.
                        val intervalTime = System.currentTimeMillis() - detectionSetting.timeIntervalMillis
                        bufferData[it.waveData.millis] = it

                        var min = Long.MAX_VALUE
                        var max = Long.MIN_VALUE
                        var number = bufferData.entries.sumOf {
                            if (min > it.key) min = it.key
                            if (max < it.key) max = it.key
                            (it.value?.detect?.let {
                                if (it) 1 else 0
                            } ?: 0).toInt()
                        }
                        var interval = max - min
                        // Until the buffered keys span the full interval, the count is zeroed. For
                        // example, with 200 and keys from 1000 to 1150 the span is 150, so the
                        // probability is 0 even if every frame was detected.
                        if (interval < detectionSetting.timeIntervalMillis)
                            number = 0
                        // Example: 3 detected of 5 buffered gives 0.6, which meets the default
                        // threshold of 0.6 when compared as a Float, the threshold's type.
                        val probability =
                            resizeNumber(number.toDouble() / bufferData.size.toDouble())
                        recorderCallback?.onProgress(
                            DetectProbabilityData(
                                max,
                                probability,
                                interval.toInt(),
                                number,
                                bufferData.size,
                                probability.toFloat() >= detectionSetting.eventTriggerThreshold
                            )
                        )
                        // Pruning runs after reporting, so the reported counts still include
                        // frames that are now past the cutoff. Entries at or before the cutoff are
                        // removed, pending ones included.
                        val bufferIterator = bufferData.iterator()
                        while (bufferIterator.hasNext()) {
                            if (bufferIterator.next().key <= intervalTime)
                                bufferIterator.remove()
                        }
                    }
                }
            }

            override fun onError(throwable: Exception) {
                recorderCallback?.onError(throwable)
            }
        }

    // Truncates to two decimal places.
    private fun resizeNumber(data: Double): Double {
        // For example, 2 of 3 gives 0.666..., which times 100 is 66.6. toInt drops the fraction to
        // 66, giving 0.66.
        return ((data * 100.0).toInt() / 100.0)
    }
}
