/*
 * Tests StandardRecorder through a callback that casts each progress log to WavData and collects
 * it in a list. The recording helper feeds the microphone and waits until no read threads are left
 * from earlier tests. It then runs the test body and stops the recorder in a finally block, so a
 * failed assertion still ends the session. The tests check three things: consecutive reads arrive
 * in distinct arrays, a start made inside returnsOffTheLooper still delivers reads, and a repeated
 * start or a new setting leaves exactly one live read thread.
 */
package su.telmetro.recorder

import dradavex.whistlephonefinder.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import su.telmetro.feedMicrophone
import su.telmetro.recorder.extension.ExtensionRecorder
import su.telmetro.recorder.model.AudioRecordSetting
import su.telmetro.recorder.model.WavData
import su.telmetro.recorder.recorders.StandardRecorder
import su.telmetro.returnsOffTheLooper
import java.util.concurrent.CopyOnWriteArrayList

class StandardRecorderTest : AppTest() {
    /**
     * The test thread reads this list while waiting, and the callback may add to it from another
     * thread, so a copy-on-write list is used.
     */
    private val reads = CopyOnWriteArrayList<WavData>()
    private val recorder = StandardRecorder().apply {
        recorderCallback = object : ExtensionRecorder.RecorderCallback() {
            override fun onProgress(log: RecorderContract.LogData) {
                reads.add(log as WavData)
            }
        }
    }

    /**
     * Matches the exact thread name and counts only live threads, so a renamed read thread would
     * always count as 0.
     */
    private fun readThreads() = Thread.getAllStackTraces().keys.count { it.name == "StandardRecorder Thread" && it.isAlive }

    /** Records a tone while [block] runs, and stops. */
    private fun recording(block: () -> Unit) {
        feedMicrophone(1500.0)
        // Keeps read threads from a previous test's session out of this test's counts.
        waitFor { readThreads() == 0 }
        try {
            block()
        } finally {
            recorder.stopRecording()
        }
    }

    @Test
    fun eachReadIsDeliveredInItsOwnArray() = recording {
        recorder.prepare()
        recorder.startRecording()
        assertTrue(waitFor { reads.size >= 2 })
        // Compares identity, not contents: two reads with equal bytes still pass, but one reused
        // buffer fails.
        assertNotSame(reads[0].bytes, reads[1].bytes)
    }

    @Test
    fun startedOnAThreadWithoutALooperItRecords() = recording {
        assertTrue(returnsOffTheLooper {
            recorder.prepare()
            recorder.startRecording()
        })
        assertTrue(waitFor { reads.isNotEmpty() })
    }

    @Test
    fun aSessionHasOneReadThreadAlsoAfterAStartAgainOrANewFormat() = recording {
        recorder.prepare()
        recorder.startRecording()
        recorder.startRecording()
        assertEquals(1, readThreads())

        recorder.setting = listOf(AudioRecordSetting(sampleRate = 44100))
        Thread.sleep(300)
        idle(300)
        assertTrue(recorder.isRecording)
        assertEquals(1, readThreads())
    }
}
