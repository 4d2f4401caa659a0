/*
 * Holds audio bytes with a millisecond value as a log entry, with equality and hashing based on
 * array content.
 */
package su.telmetro.recorder.model

import su.telmetro.recorder.RecorderContract

data class WavData(val millis: Long, val bytes: ByteArray) : RecorderContract.LogData {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WavData

        if (millis != other.millis) return false
        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = millis.hashCode()
        // Mixing in the content hash keeps hashCode consistent with equals, so equal instances
        // hash alike.
        result = 31 * result + bytes.contentHashCode()
        return result
    }
}
