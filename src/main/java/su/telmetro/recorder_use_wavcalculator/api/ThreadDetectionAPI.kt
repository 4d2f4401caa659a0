package su.telmetro.recorder_use_wavcalculator.api

import android.os.Handler
import android.os.Looper
import su.telmetro.recorder.DetectionContract
import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.model.CalculatedWavData
import su.telmetro.recorder.model.WavData

class ThreadDetectionAPI(detectionCallback: DetectionContract.DetectionCallback? = null) : DetectionAPI(detectionCallback){
    private var mHandler: Handler? = null
    private var mThread:Thread? = null
    override fun isDetect(log: RecorderContract.LogData) {
        val callback = detectionCallback
        if (callback != null && log is WavData) {
            // Without a looper on the calling thread there is no handler, and the worker delivers
            // the result itself
            mHandler = Looper.myLooper()?.let { Handler(it) }
            // Only the newest worker is kept; interrupting the previous one does not stop a
            // running isDetect that ignores interruption.
            mThread?.interrupt()
            mThread = Thread(Runnable {
                // Workers share detectionAPI, so one at a time runs it and reads this chunk's
                // amplitude, decibel and frequency before the next one starts.
                val calculated = synchronized(detectionAPI) {
                    val detect = detectionAPI.isDetect(log.bytes)
                    CalculatedWavData(log, detectionAPI.amplitude, detectionAPI.decibel, detectionAPI.frequency, detect)
                }
                mHandler?.post { callback.onProgress(calculated) }
                if (mHandler == null) callback.onProgress(calculated)
            }, "ThreadDetectionAPI Thread")
            mThread?.start()
        }
    }

    override fun interrupt() {
        mThread?.interrupt()
        // Drops queued results, so no onProgress arrives after interrupt unless a worker posts
        // later.
        mHandler?.removeCallbacksAndMessages(null)
    }
}
