/*
 * Carries a millis value and raw WAV bytes as log data.
 */
package dradavex.whistlephonefinder.application.model

import dradavex.whistlephonefinder.application.recorder.RecorderContract

data class WavData(val millis: Long, val bytes: ByteArray)
    : RecorderContract.LogData {

    /**
     * Data classes compare arrays by reference, so the bytes are compared by content here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WavData

        if (millis != other.millis) return false
        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    /**
     * Uses the array's content hash so instances that are equal also hash equally.
     */
    override fun hashCode(): Int {
        var result = millis.hashCode()
        result = 31 * result + bytes.contentHashCode()
        return result
    }

}
