package su.telmetro

import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** 16-bit little-endian mono PCM of a sine tone (silence for frequency 0) at the recorder's rate. */
fun tone(frequency: Double, amplitude: Int = 8000, samples: Int = 2048, offset: Int = 0, sampleRate: Int = 22050): ByteArray {
    // Two bytes per sample: 2048 samples give 4096 bytes.
    val bytes = ByteArray(samples * 2)
    for (i in 0 until samples) {
        // offset carries the phase across buffers, so consecutive buffers join without a jump. The
        // amplitude must stay within -32768..32767.
        val value = (amplitude * sin(2 * PI * frequency * (i + offset) / sampleRate)).roundToInt()
        // Little-endian order: the low byte comes first, and toByte keeps the low 8 bits of each
        // part.
        bytes[2 * i] = value.toByte()
        bytes[2 * i + 1] = (value shr 8).toByte()
    }
    return bytes
}

/** Feeds every AudioRecord with a continuous tone, in real time. */
fun feedMicrophone(frequency: Double) {
    var offset = 0
    ShadowAudioRecord.setSourceProvider {
        object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                tone(frequency, samples = sizeInBytes / 2, offset = offset).copyInto(audioData, offsetInBytes)
                // The offset persists across reads, so the tone stays continuous for the life of
                // the provider.
                offset += sizeInBytes / 2
                try {
                    // The thread sleeps for the buffer's play time: 4096 bytes are 2048 samples,
                    // which at 22050 Hz is 92 ms. An interrupt only shortens the wait, and the
                    // data is still returned.
                    Thread.sleep(sizeInBytes * 1000L / 2 / 22050)
                } catch (e: InterruptedException) {
                }
                return sizeInBytes
            }
        }
    }
}

/** Runs [block] on a new thread without a looper; true when it returns within 2 s. A thread still held by a looper of its own is ended. */
fun returnsOffTheLooper(block: () -> Unit): Boolean {
    val thread = Thread(block).apply { start(); join(2000) }
    val returned = !thread.isAlive
    // A thread blocked in its own looper never returns. Quitting that looper lets the second join
    // end it.
    if (!returned) ShadowLooper.getAllLoopers().firstOrNull { it.thread == thread }?.quit()
    thread.join(2000)
    return returned
}
