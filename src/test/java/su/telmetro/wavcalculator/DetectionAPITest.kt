/*
 * Tests DetectionAPI at a sample rate of 22050 with the whistle bounds of 10 dB and 1050 to 2200
 * Hz. A 1500 Hz tone is detected and its frequency is measured, while 300 Hz and silence are
 * rejected. ThreadDetectionAPI without a callback throws, and the amplitude limits are checked at
 * their edges.
 */
package su.telmetro.wavcalculator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import su.telmetro.tone

class DetectionAPITest {
    /** The bounds of the app's WHISTLING_DEFAULT_SETTING. */
    private fun whistleApi() = DetectionAPI(22050).apply {
        minDecibel = 10.0
        minFrequency = 1050.0
        maxFrequency = 2200.0
    }

    @Test
    fun whistleIsDetectedAndHumAndSilenceAreNot() {
        val api = whistleApi()
        assertTrue(api.isDetect(tone(1500.0)))
        assertEquals(1500.0, api.frequency, 15.0)
        assertEquals(8000, api.amplitude)

        assertFalse(api.isDetect(tone(300.0)))
        assertEquals(300.0, api.frequency, 15.0)

        assertFalse(api.isDetect(tone(0.0)))
        assertEquals(0, api.amplitude)
    }

    @Test
    fun threadedDetectionWithoutACallbackIsRefusedToItsCaller() {
        assertThrows(UnsupportedOperationException::class.java) { ThreadDetectionAPI().isDetect(tone(1500.0)) }
    }

    @Test
    fun rangeIsOpenBelowAndClosedAbove() {
        val api = whistleApi()
        api.minAmplitude = 8000
        // With min 8000, a tone of amplitude 8000 fails; with min 7999 and max 8000 it passes,
        // while 8001 fails. The lower bound is therefore exclusive and the upper bound inclusive.
        assertFalse(api.isDetect(tone(1500.0, amplitude = 8000)))
        api.minAmplitude = 7999
        api.maxAmplitude = 8000
        assertTrue(api.isDetect(tone(1500.0, amplitude = 8000)))
        assertFalse(api.isDetect(tone(1500.0, amplitude = 8001)))
    }
}
