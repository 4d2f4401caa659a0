/*
 * Wraps a library recorder behind the app's recorder interface. Settings are converted type by
 * type in both directions, and callbacks are wrapped in InRecorderCallback. Between prepare and
 * stopRecording, each value emitted by SettingSensitivity is turned into a minimum-decibel setting
 * and a time-interval setting. These are pushed to the library recorder through setSetting.
 * prepare registers the sensitivity observer and stopRecording removes it, so each prepare needs a
 * matching stopRecording or the observer stays registered.
 */
package dradavex.whistlephonefinder.application.recorder.convert

import androidx.lifecycle.Observer

import dradavex.whistlephonefinder.application.config.WHISTLING_DEFAULT_SETTING
import dradavex.whistlephonefinder.application.recorder.MAX_DECIBEL
import dradavex.whistlephonefinder.application.recorder.MIN_DECIBEL
import dradavex.whistlephonefinder.application.recorder.RecorderContract
import dradavex.whistlephonefinder.application.recorder.TIME_INTERVAL_MILLIS
import dradavex.whistlephonefinder.application.setting.SettingSensitivity

import su.telmetro.recorder.extension.CallingClassGetTag
import su.telmetro.recorder.extension.ExtensionCallbacks
import dradavex.whistlephonefinder.application.model.AudioRecordSetting
import dradavex.whistlephonefinder.application.model.DetectionSetting
import dradavex.whistlephonefinder.application.model.DoubleSetting
import dradavex.whistlephonefinder.application.model.FloatSetting
import dradavex.whistlephonefinder.application.model.IntSetting
import dradavex.whistlephonefinder.application.model.LongSetting
import dradavex.whistlephonefinder.application.model.StringSetting

import timber.log.Timber

/**
 * Adapts the library recorder to the app's [RecorderContract.Recorder]
 * and applies changes of [SettingSensitivity] while preparing/recording.
 */
class Recorder(
    private val recorder: su.telmetro.recorder.RecorderContract.Recorder,
    private val settingSensitivity: SettingSensitivity
) : RecorderContract.Recorder, CallingClassGetTag {

    override var startTimeMillis: Long?
        get() = recorder.startTimeMillis
        set(value) {
            recorder.startTimeMillis = value
        }

    /**
     * A null library setting yields null. Entries of unrecognised type are logged with Timber.e
     * and skipped.
     */
    override fun getSetting(): List<RecorderContract.RecorderSetting>? {
        return recorder.setting?.let {
            val pool = ArrayList<RecorderContract.RecorderSetting>()
            it.forEach { setting ->
                when (setting) {
                    is su.telmetro.recorder.model.AudioRecordSetting -> {
                        pool.add(convert(setting))
                    }
                    is su.telmetro.recorder.model.DetectionSetting -> {
                        pool.add(convert(setting))
                    }
                    is su.telmetro.recorder.model.StringSetting -> {
                        pool.add(convert(setting))
                    }
                    is su.telmetro.recorder.model.DoubleSetting -> {
                        pool.add(convert(setting))
                    }
                    is su.telmetro.recorder.model.FloatSetting -> {
                        pool.add(convert(setting))
                    }
                    is su.telmetro.recorder.model.LongSetting -> {
                        pool.add(convert(setting))
                    }
                    is su.telmetro.recorder.model.IntSetting -> {
                        pool.add(convert(setting))
                    }
                    else -> Timber.e(setting.toString())
                }
            }
            // An empty result is reported as null rather than as an empty list, so callers see the
            // same value whether no settings exist or none could be converted.
            if (pool.size > 0) pool.toList() else null
        }
    }

    /**
     * The library setting is assigned only when at least one entry converts. A null list, an empty
     * list, or a list of only unrecognised types leaves the recorder's current setting untouched.
     */
    override fun setSetting(settings: List<RecorderContract.RecorderSetting>?) {
        val pool = settings?.let {
            val pool = ArrayList<su.telmetro.recorder.RecorderContract.RecorderSetting>()
            it.forEach { setting ->
                when (setting) {
                    is AudioRecordSetting -> {
                        pool.add(convert(setting))
                    }
                    is DetectionSetting -> {
                        pool.add(convert(setting))
                    }
                    is StringSetting -> {
                        pool.add(convert(setting))
                    }
                    is DoubleSetting -> {
                        pool.add(convert(setting))
                    }
                    is FloatSetting -> {
                        pool.add(convert(setting))
                    }
                    is LongSetting -> {
                        pool.add(convert(setting))
                    }
                    is IntSetting -> {
                        pool.add(convert(setting))
                    }
                    else -> Timber.e(setting.toString())
                }
            }
            pool
        }
        if (pool != null && pool.size > 0) recorder.setting = pool
    }

    /**
     * The getter always returns null because the callback is not stored here; it only lives inside
     * the library recorder.
     */
    override var recorderCallback: RecorderContract.RecorderCallback?
        get() = null
        set(value) {
            value?.let {
                // Recorders that support ExtensionCallbacks get the wrapped callback registered
                // under this class's tag. Any other recorder has its single callback slot
                // overwritten.
                when (recorder) {
                    is ExtensionCallbacks -> {
                        recorder.registerCallback(InRecorderCallback(it), getTag())
                    }
                    else -> recorder.recorderCallback = InRecorderCallback(it)
                }
            }
            // Assigning null undoes registration the same way: it unregisters by the same tag, or
            // clears the single callback slot.
            if (value == null) when (recorder) {
                is ExtensionCallbacks -> {
                    recorder.unregisterCallback(getTag())
                }
                else -> recorder.recorderCallback = null
            }
        }

    /**
     * This is held as a field so that stopRecording can remove the very instance that prepare
     * registered.
     */
    private val applySensitivityObserver = Observer<Float> {
        applySensitivity(it)
    }

    override fun prepare() {
        // observeForever needs no lifecycle owner, so sensitivity updates keep arriving until
        // stopRecording removes the observer.
        settingSensitivity.observeForever(applySensitivityObserver)
        recorder.prepare()
    }

    override fun startRecording() {
        recorder.startRecording()
    }

    override fun pauseRecording() {
        recorder.pauseRecording()
    }

    override fun stopRecording() {
        // The observer is removed before stopping, so later sensitivity changes no longer rewrite
        // the recorder's settings.
        settingSensitivity.removeObserver(applySensitivityObserver)
        recorder.stopRecording()
    }

    override val isRecording: Boolean
        get() = recorder.isRecording

    override val isPaused: Boolean
        get() = recorder.isPaused

    /**
     * The value is inverted, so a higher value gives a lower decibel threshold and a shorter
     * interval. For example, value 0.25 gives sensitivity 0.75. With the bounds 10 and 60, that
     * yields MIN_DECIBEL 0.75*50+10 = 47.5 and an interval of (0.75*400).toInt()+200 = 500 ms.
     * Value 1 gives 10 dB and 200 ms.
     */
    private fun applySensitivity(value: Float) {

        val pool = ArrayList<RecorderContract.RecorderSetting>()
        val sensitivity = 1f - value

        // Decibel range from the defaults, clamped to [10, 60]
        var minDB = 10.0
        var maxDB = 60.0
        // The defaults can only narrow the range: a default minimum above 10 raises minDB, and a
        // default maximum below 60 lowers maxDB. Entries with null data are skipped.
        WHISTLING_DEFAULT_SETTING.filterIsInstance<DoubleSetting>()
            .filter { setting -> setting.data != null && (setting.key == MIN_DECIBEL || setting.key == MAX_DECIBEL) }
            .forEach { setting ->
                when (setting.key) {
                    MIN_DECIBEL -> {
                        if (minDB < setting.data!!) minDB = setting.data!!
                    }
                    MAX_DECIBEL -> {
                        if (maxDB > setting.data!!) maxDB = setting.data!!
                    }
                }
            }
        // Only the minimum decibel is sent; maxDB serves purely as the top of the interpolation.
        pool.add(DoubleSetting(MIN_DECIBEL, sensitivity * (maxDB - minDB) + minDB))

        val minInterval = 200
        val maxInterval = 600
        // toInt truncates toward zero, so the interval lies in 200..600 ms for sensitivity in
        // 0..1.
        val timeIntervalMillis = (sensitivity * (maxInterval.toFloat() - minInterval)).toInt() + minInterval
        pool.add(IntSetting(TIME_INTERVAL_MILLIS, timeIntervalMillis))

        // Routing through setSetting reuses its conversion. The pool always holds two entries, so
        // the library setting is always assigned.
        setSetting(pool)
    }
}
