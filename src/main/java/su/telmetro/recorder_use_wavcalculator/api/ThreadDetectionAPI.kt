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
            val data = log as WavData
            // Without a looper on the calling thread, one is prepared so results can be posted back
            Looper.myLooper()?.let { mHandler = Handler(it) } ?:try {
                Looper.prepare()
                mHandler = Handler(Looper.myLooper()!!)
                Looper.loop()
            } catch (e: Exception) {
                mHandler = Handler()
            }
            // Only the newest worker is kept; interrupting the previous one does not stop a
            // running isDetect that ignores interruption.
            mThread?.interrupt()
            mThread = Thread(Runnable {
                val detect = detectionAPI.isDetect(data.bytes)
                // Both workers share detectionAPI, so overlapping runs may report another chunk's
                // amplitude, decibel or frequency.
                mHandler?.post { callback.onProgress(CalculatedWavData(data, detectionAPI.amplitude, detectionAPI.decibel, detectionAPI.frequency, detect)) }
                if (mHandler == null) callback.onProgress(CalculatedWavData(data, detectionAPI.amplitude, detectionAPI.decibel, detectionAPI.frequency, detect))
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
