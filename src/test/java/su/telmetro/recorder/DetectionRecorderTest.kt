/*
 * Drives DetectionRecorder by hand. Source stands in for the audio recorder and pushes WavData
 * frames into the callback that prepare() leaves on it. AlwaysDetect marks every frame as
 * detected. The recorder's own callback collects each DetectProbabilityData it reports. Plain
 * JUnit, with a 100 ms window and a threshold of 1, checks when probability becomes nonzero, how
 * many frames count and when old frames drop out.
 */
package su.telmetro.recorder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import su.telmetro.recorder.extension.ExtensionRecorder
import su.telmetro.recorder.model.AudioRecordSetting
import su.telmetro.recorder.model.CalculatedWavData
import su.telmetro.recorder.model.DetectProbabilityData
import su.telmetro.recorder.model.DetectionSetting
import su.telmetro.recorder.model.WavData
import su.telmetro.recorder.recorders.DetectionRecorder
import su.telmetro.recorder.recorders.Recorders

class DetectionRecorderTest {
    /** Reports every frame as detected at once. */
    private class AlwaysDetect : DetectionContract.Detection {
        override var detectionCallback: DetectionContract.DetectionCallback? = null
        override var setting: List<RecorderContract.RecorderSetting>? = null
        override fun isDetect(log: RecorderContract.LogData) {
            // Wraps the frame with detect = true; the cast assumes every log is WavData.
            detectionCallback?.onProgress(CalculatedWavData(log as WavData, detect = true))
        }
        override fun interrupt() {}
    }

    /** A source recorder whose frames the test delivers by hand. */
    private class Source : RecorderContract.Recorder {
        override var recorderCallback: RecorderContract.RecorderCallback? = null
        override var setting: List<RecorderContract.RecorderSetting>? = null
        override var startTimeMillis: Long? = null
        override val isRecording = false
        override val isPaused = false
        override fun prepare() {}
        override fun startRecording() {}
        override fun pauseRecording() {}
        override fun stopRecording() {}
        /**
         * Pushes a frame stamped with millis and holding two zero bytes. The !! fails unless a
         * callback has been set.
         */
        fun frame(millis: Long) = recorderCallback!!.onProgress(WavData(millis, ByteArray(2)))
    }

    private val source = Source()
    private val reports = mutableListOf<DetectProbabilityData>()
    /**
     * A 100 ms window and threshold 1f: the recorder reports detect only when every frame in the
     * window was detected.
     */
    private val recorder = DetectionRecorder(DetectionSetting(AlwaysDetect(), source, timeIntervalMillis = 100, eventTriggerThreshold = 1f)).apply {
        recorderCallback = object : RecorderContract.RecorderCallback {
            override fun onPrepareRecord() {}
            override fun onStartRecord() {}
            override fun onPauseRecord() {}
            override fun onStopRecord() {}
            override fun onProgress(log: RecorderContract.LogData) {
                if (log is DetectProbabilityData) reports.add(log)
            }
            override fun onError(throwable: Exception) {}
        }
        // prepare() runs after the callback is set, so the first reports are caught.
        prepare()
    }

    @Test
    fun probabilityStaysZeroUntilFramesSpanTheWindow() {
        val now = System.currentTimeMillis()
        source.frame(now)
        source.frame(now + 50)
        // Frames at 0 and 50 span 50 ms, short of the 100 ms window, so probability stays 0 and
        // detect is false.
        assertEquals(0.0, reports.last().probability, 0.0)
        assertFalse(reports.last().detect)

        source.frame(now + 100)
        // A third frame at 100 spans the window. All 3 frames were detected, so 3/3 gives 1.0,
        // which meets threshold 1.
        assertEquals(1.0, reports.last().probability, 0.0)
        assertEquals(3, reports.last().countRow)
        assertTrue(reports.last().detect)
    }

    @Test
    fun settingsGivenBeforePrepareReachTheRecorder() {
        val fresh = Source()
        val audio = AudioRecordSetting(sampleRate = 44100)
        // A setting assigned before prepare() still reaches the source recorder.
        DetectionRecorder(DetectionSetting(AlwaysDetect(), fresh)).setting = listOf(audio)
        assertEquals(listOf(audio), fresh.setting)
    }

    @Test
    fun aCallbackMayUnregisterItselfOnAnEvent() {
        val inner = Source()
        val recorders = Recorders(inner)
        var stops = 0
        recorders.registerCallback(object : ExtensionRecorder.RecorderCallback() {
            // The first callback removes itself during onStopRecord, while the stop is being
            // dispatched.
            override fun onStopRecord() = recorders.unregisterCallback("first")
        }, "first")
        recorders.registerCallback(object : ExtensionRecorder.RecorderCallback() {
            override fun onStopRecord() {
                stops++
            }
        }, "second")
        recorders.stopRecording()
        // Stands in for the source recorder reporting that it stopped.
        inner.recorderCallback!!.onStopRecord()
        // The second callback is still called exactly once, although the first was removed during
        // the same dispatch.
        assertEquals(1, stops)
    }

    @Test
    fun framesOlderThanTheWindowAreDropped() {
        val now = System.currentTimeMillis()
        // The frame 10 s old falls outside the window. Two frames remain, spanning 50 ms from now
        // to now + 50.
        source.frame(now - 10_000)
        source.frame(now)
        source.frame(now + 50)
        assertEquals(2, reports.last().countRow)
        assertEquals(50, reports.last().timeInterval)
    }
}
