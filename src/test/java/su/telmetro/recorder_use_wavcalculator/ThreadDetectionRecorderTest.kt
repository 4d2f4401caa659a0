/*
 * Tests the app-level Recorder that Koin supplies, collecting only its DetectProbabilityData
 * reports. The record helper prepares and starts the recorder, then steps real time and
 * Robolectric's main looper together in 20 ms slices. It stops when a report meets the condition
 * or after 3 s, and the tests assert on the reports afterward. A separate test runs
 * ThreadDetectionAPI directly and reads its CalculatedWavData from a blocking queue.
 */
package su.telmetro.recorder_use_wavcalculator

import android.os.Looper
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.application.model.DetectProbabilityData
import dradavex.whistlephonefinder.application.recorder.RecorderContract
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import su.telmetro.feedMicrophone
import su.telmetro.recorder.DetectionContract
import su.telmetro.recorder.model.CalculatedWavData
import su.telmetro.recorder.model.WavData
import su.telmetro.recorder_use_wavcalculator.api.ThreadDetectionAPI
import su.telmetro.returnsOffTheLooper
import su.telmetro.tone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.time.Duration

class ThreadDetectionRecorderTest : AppTest() {
    private val reports = mutableListOf<DetectProbabilityData>()

    /** The app-level Recorder of recordersModule: ThreadDetectionRecorder over StandardRecorder in Recorders. */
    private val recorders = GlobalContext.get().get<RecorderContract.Recorder>().apply {
        recorderCallback = object : RecorderContract.RecorderCallback {
            override fun onPrepareRecord() {}
            override fun onStartRecord(startTimeMillis: Long?) {}
            override fun onPauseRecord() {}
            override fun onStopRecord() {}
            override fun onProgress(log: RecorderContract.LogData) {
                if (log is DetectProbabilityData) reports.add(log)
            }
            override fun onError(throwable: Exception) {}
        }
    }

    /** Feeds the microphone with a tone until a report meets [until], for 3 s at most. */
    private fun record(frequency: Double, until: (DetectProbabilityData) -> Boolean) {
        feedMicrophone(frequency)
        recorders.prepare()
        recorders.startRecording()
        // A null start time would mean startRecording did not take effect, so the loop below would
        // only wait out its 3 s.
        assertNotNull(recorders.startTimeMillis)
        val end = System.currentTimeMillis() + 3000
        // Each pass sleeps 20 ms of wall time and then advances the main looper by 20 ms, so work
        // posted to the main looper runs while the reports build up.
        while (System.currentTimeMillis() < end && reports.none(until)) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        // Runs whether or not a report matched, so the assertions that follow judge whatever
        // arrived within the 3 s.
        recorders.stopRecording()
    }

    /**
     * This runs again after record's own stop, so stopRecording must tolerate being called on a
     * recorder that is already stopped; it also ends a session left open by a failed test.
     */
    @After
    fun stop() = recorders.stopRecording()

    @Test
    fun whistleIsReportedAsDetection() {
        record(1500.0) { it.detect }
        assertTrue(reports.any { it.detect })
    }

    @Test
    fun threadedDetectionAnswersAThreadWithoutALooper() {
        val results = LinkedBlockingQueue<CalculatedWavData>()
        val api = ThreadDetectionAPI(object : DetectionContract.DetectionCallback {
            override fun onPrepareRecord() {}
            override fun onStartRecord() {}
            override fun onStopRecord() {}
            override fun onProgress(log: su.telmetro.recorder.RecorderContract.LogData) {
                results.add(log as CalculatedWavData)
            }
            override fun onError(throwable: Exception) {}
        })
        // isDetect is called inside returnsOffTheLooper, whose returned Boolean is what gets
        // asserted.
        assertTrue(returnsOffTheLooper { api.isDetect(WavData(0, tone(1500.0))) })
        // poll waits at most 3 s; if nothing arrives, the !! throws, and the frequency may differ
        // from 1500 Hz by up to 15.
        assertEquals(1500.0, results.poll(3, TimeUnit.SECONDS)!!.frequency!!, 15.0)
    }

    @Test
    fun silenceIsNot() {
        // Records silence until some report reaches a timeInterval of 400, so the absence of
        // detections is checked across that span.
        record(0.0) { it.timeInterval >= 400 }
        assertTrue(reports.any { it.timeInterval >= 400 })
        assertFalse(reports.any { it.detect })
    }
}
