package su.telmetro

import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** 16-bit little-endian mono PCM of a sine tone (silence for frequency 0) at the recorder's rate. */
fun tone(frequency: Double, amplitude: Int = 8000, samples: Int = 2048, offset: Int = 0, sampleRate: Int = 22050): ByteArray {
    val bytes = ByteArray(samples * 2)
    for (i in 0 until samples) {
        val value = (amplitude * sin(2 * PI * frequency * (i + offset) / sampleRate)).roundToInt()
        bytes[2 * i] = value.toByte()
        bytes[2 * i + 1] = (value shr 8).toByte()
    }
    return bytes
}
