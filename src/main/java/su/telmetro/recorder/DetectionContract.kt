/*
 * Contract for a detector that examines LogData entries via isDetect, reports record lifecycle,
 * progress and errors to its callback, and can be stopped with interrupt.
 */
package su.telmetro.recorder

interface DetectionContract {
    interface DetectionCallback {
        fun onPrepareRecord()

        fun onStartRecord()

        fun onStopRecord()

        fun onProgress(log: RecorderContract.LogData)

        fun onError(throwable: Exception)
    }

    interface Detection {
        var detectionCallback: DetectionCallback?
        var setting: List<RecorderContract.RecorderSetting>?

        fun isDetect(log: RecorderContract.LogData)

        fun interrupt()
    }
}
