/*
 * Maps between the su.telmetro recorder's models and this application's models of the same shape,
 * copying each field by name. Library log entries become application ones, application log entries
 * become library ones, and settings go both ways. An unqualified type name means the imported
 * class, so the package of each parameter and result decides the direction. The receiver types
 * only decide where an overload can be called; the bodies read nothing from them.
 */
package dradavex.whistlephonefinder.application.recorder.convert

import dradavex.whistlephonefinder.application.model.CalculatedWavData
import dradavex.whistlephonefinder.application.model.DetectProbabilityData
import dradavex.whistlephonefinder.application.model.FloatSetting
import dradavex.whistlephonefinder.application.model.LongSetting
import dradavex.whistlephonefinder.application.model.StringSetting
import dradavex.whistlephonefinder.application.model.WavData

import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.model.AudioRecordSetting
import su.telmetro.recorder.model.DetectionSetting
import su.telmetro.recorder.model.DoubleSetting
import su.telmetro.recorder.model.FloatData
import su.telmetro.recorder.model.IntData
import su.telmetro.recorder.model.IntSetting
import su.telmetro.recorder.model.StringData

/**
 * Converts a library wave sample to the application one; the next function also uses it for its
 * nested wave data.
 */
fun RecorderContract.RecorderCallback.convert(log: su.telmetro.recorder.model.WavData) =
    WavData(millis = log.millis, bytes = log.bytes)


/**
 * The nested convert call resolves to the wave sample mapping through the same implicit receiver,
 * so this overload can only be used where a library callback is in scope.
 */
fun RecorderContract.RecorderCallback.convert(log: su.telmetro.recorder.model.CalculatedWavData) =
    CalculatedWavData(
        waveData = convert(log.waveData),
        amplitude = log.amplitude,
        decibel = log.decibel,
        frequency = log.frequency,
        detect = log.detect
    )

/**
 * Converts a detection result from library to application form, copying the counts and the flag
 * unchanged.
 */
fun RecorderContract.RecorderCallback.convert(log: su.telmetro.recorder.model.DetectProbabilityData) =
    DetectProbabilityData(
        millis = log.millis,
        probability = log.probability,
        timeInterval = log.timeInterval,
        countDetect = log.countDetect,
        countRow = log.countRow,
        detect = log.detect
    )

/**
 * Converts application log entries to library ones; unlike the conversions above, these need an
 * application callback as receiver.
 */
fun dradavex.whistlephonefinder.application.recorder.RecorderContract.RecorderCallback.convert(log: dradavex.whistlephonefinder.application.model.IntData) = IntData(
    key = log.key,
    data = log.data
)

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.RecorderCallback.convert(log: dradavex.whistlephonefinder.application.model.FloatData) = FloatData(
    key = log.key,
    data = log.data
)

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.RecorderCallback.convert(log: dradavex.whistlephonefinder.application.model.StringData) = StringData(
    key = log.key,
    data = log.data
)

/**
 * These top-level settings conversions go from application to library form and need no receiver;
 * the same four mappings also exist further down as Recorder extensions.
 */
fun convert(setting: dradavex.whistlephonefinder.application.model.AudioRecordSetting) = AudioRecordSetting(
    audioSource = setting.audioSource,
    sampleRate = setting.sampleRate,
    channelConfig = setting.channelConfig,
    audioFormat = setting.audioFormat,
    bufferSizeInBytes = setting.bufferSizeInBytes
)

/**
 * Carries the detection API, recorder and timing values over unchanged.
 */
fun convert(setting: dradavex.whistlephonefinder.application.model.DetectionSetting) = DetectionSetting(
    detectionApi = setting.detectionApi,
    recorder = setting.recorder,
    timeIntervalMillis = setting.timeIntervalMillis,
    eventTriggerThreshold = setting.eventTriggerThreshold
)

fun convert(setting: dradavex.whistlephonefinder.application.model.DoubleSetting) = DoubleSetting(
    key = setting.key,
    data = setting.data
)

fun convert(setting: dradavex.whistlephonefinder.application.model.IntSetting) = IntSetting(
    key = setting.key,
    data = setting.data
)

/**
 * Converts library settings to application settings, one overload per setting type, all scoped to
 * an application Recorder; the Float, Long and String forms spell out the library class in full
 * because their short names refer to the application classes.
 */
fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: AudioRecordSetting) =
    dradavex.whistlephonefinder.application.model.AudioRecordSetting(
        audioSource = setting.audioSource,
        sampleRate = setting.sampleRate,
        channelConfig = setting.channelConfig,
        audioFormat = setting.audioFormat,
        bufferSizeInBytes = setting.bufferSizeInBytes
    )

/**
 * Converts the detection setting from library to application form, copying its fields one to one.
 */
fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: DetectionSetting) =
    dradavex.whistlephonefinder.application.model.DetectionSetting(
        detectionApi = setting.detectionApi,
        recorder = setting.recorder,
        timeIntervalMillis = setting.timeIntervalMillis,
        eventTriggerThreshold = setting.eventTriggerThreshold
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: DoubleSetting) =
    dradavex.whistlephonefinder.application.model.DoubleSetting(
        key = setting.key,
        data = setting.data
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: su.telmetro.recorder.model.FloatSetting) =
    FloatSetting(
        key = setting.key,
        data = setting.data
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: IntSetting) =
    dradavex.whistlephonefinder.application.model.IntSetting(
        key = setting.key,
        data = setting.data
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: su.telmetro.recorder.model.LongSetting) =
    LongSetting(
        key = setting.key,
        data = setting.data
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: su.telmetro.recorder.model.StringSetting) =
    StringSetting(
        key = setting.key,
        data = setting.data
    )

/**
 * Converts application settings back to library ones; these four repeat the top-level mappings
 * above field for field.
 */
fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: dradavex.whistlephonefinder.application.model.AudioRecordSetting) =
    AudioRecordSetting(
        audioSource = setting.audioSource,
        sampleRate = setting.sampleRate,
        channelConfig = setting.channelConfig,
        audioFormat = setting.audioFormat,
        bufferSizeInBytes = setting.bufferSizeInBytes
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: dradavex.whistlephonefinder.application.model.DetectionSetting) =
    DetectionSetting(
        detectionApi = setting.detectionApi,
        recorder = setting.recorder,
        timeIntervalMillis = setting.timeIntervalMillis,
        eventTriggerThreshold = setting.eventTriggerThreshold
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: dradavex.whistlephonefinder.application.model.DoubleSetting) =
    DoubleSetting(
        key = setting.key,
        data = setting.data
    )

/**
 * Float, Long and String settings reach library form only through these receiver-scoped overloads.
 */
fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: FloatSetting) =
    su.telmetro.recorder.model.FloatSetting(
        key = setting.key,
        data = setting.data
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: dradavex.whistlephonefinder.application.model.IntSetting) =
    IntSetting(
        key = setting.key,
        data = setting.data
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: LongSetting) =
    su.telmetro.recorder.model.LongSetting(
        key = setting.key,
        data = setting.data
    )

fun dradavex.whistlephonefinder.application.recorder.RecorderContract.Recorder.convert(setting: StringSetting) =
    su.telmetro.recorder.model.StringSetting(
        key = setting.key,
        data = setting.data
    )
