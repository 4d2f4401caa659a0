/*
 * Mutable audio capture parameters, carried as a recorder setting.
 */
package su.telmetro.recorder.model

import android.media.AudioFormat.CHANNEL_IN_MONO
import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.MediaRecorder
import su.telmetro.recorder.RecorderContract

/**
 * Defaults give mono 16-bit PCM at 22050 Hz, which is 2 bytes per sample and 44100 bytes per
 * second.
 */
data class AudioRecordSetting(
    var audioSource: Int = MediaRecorder.AudioSource.MIC,
    var sampleRate: Int = 22050,
    var channelConfig: Int = CHANNEL_IN_MONO,
    var audioFormat: Int = ENCODING_PCM_16BIT,
    var bufferSizeInBytes: Int = 0
) : RecorderContract.RecorderSetting
