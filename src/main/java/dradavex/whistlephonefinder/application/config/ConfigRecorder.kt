/*
 * Maps string keys to Android audio constants for the recorder's source, sample rate, channel
 * layout and PCM encoding. Each map is paired with a DEFAULT constant that is also one of its
 * values, so the default is always a choice a key can name.
 */
package dradavex.whistlephonefinder.application.config

import android.media.AudioFormat
import android.media.MediaRecorder.AudioSource
import androidx.annotation.Keep

@Keep
const val AUDIO_SOURCE_DEFAULT = AudioSource.MIC

@Keep
val AUDIO_SOURCE = mapOf(
    "audio_source_mic" to AudioSource.MIC,
    "audio_source_camcorder" to AudioSource.CAMCORDER,
    "audio_source_remote_submix" to AudioSource.REMOTE_SUBMIX,
    "audio_source_voice_call" to AudioSource.VOICE_CALL,
    "audio_source_voice_communication" to AudioSource.VOICE_COMMUNICATION,
    "audio_source_voice_downlink" to AudioSource.VOICE_DOWNLINK,
)

@Keep
const val SAMPLE_RATE_DEFAULT = 22050
/**
 * mapOf keeps insertion order, so entries run from 96000 down to 8000. Even 8000 Hz has a Nyquist
 * limit of 4000 Hz, above the 2200 Hz top of the whistle band in Config.kt.
 */
@Keep
val SAMPLE_RATE = mapOf(
    "sample_rate_in_96000hz" to 96000,
    "sample_rate_in_48000hz" to 48000,
    "sample_rate_in_44100hz" to 44100,
    "sample_rate_in_22050hz" to 22050,
    "sample_rate_in_16000hz" to 16000,
    "sample_rate_in_11025hz" to 11025,
    "sample_rate_in_8000hz" to 8000,
)

@Keep
const val CHANNEL_CONFIG_DEFAULT = AudioFormat.CHANNEL_IN_MONO
@Keep
val CHANNEL_CONFIG = mapOf(
    "channel_config_mono" to AudioFormat.CHANNEL_IN_MONO,
    "channel_config_stereo" to AudioFormat.CHANNEL_IN_STEREO,
)

@Keep
const val AUDIO_FORMAT_DEFAULT = AudioFormat.ENCODING_PCM_16BIT
@Keep
val AUDIO_FORMAT = mapOf(
    "audio_format_8bit" to AudioFormat.ENCODING_PCM_8BIT,
    "audio_format_16bit" to AudioFormat.ENCODING_PCM_16BIT,
)
