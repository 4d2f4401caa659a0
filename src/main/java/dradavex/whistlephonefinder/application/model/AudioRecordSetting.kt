package dradavex.whistlephonefinder.application.model

import android.media.AudioFormat
import android.media.MediaRecorder
import dradavex.whistlephonefinder.application.config.SAMPLE_RATE_DEFAULT
import dradavex.whistlephonefinder.application.recorder.RecorderContract

/**
 * класс конструктор настроек для записи аудио
 */
data class AudioRecordSetting(
    //источник записи
    var audioSource: Int = MediaRecorder.AudioSource.MIC,
    var sampleRate: Int = SAMPLE_RATE_DEFAULT,
    //количество каналов (моно или стерео)
    var channelConfig: Int = AudioFormat.CHANNEL_IN_MONO,
    //разрядность цифрового кодирования
    var audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT,
    // размер буфера на запись
    var bufferSizeInBytes: Int = 0
) : RecorderContract.RecorderSetting
