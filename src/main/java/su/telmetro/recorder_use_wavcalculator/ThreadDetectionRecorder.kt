/*
 * Binds the DetectionRecorder base to ThreadDetectionAPI, which analyses each chunk on a worker
 * thread instead.
 */
package su.telmetro.recorder_use_wavcalculator

import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder_use_wavcalculator.api.ThreadDetectionAPI

class ThreadDetectionRecorder : su.telmetro.recorder.recorders.DetectionRecorder {
    constructor() : super(ThreadDetectionAPI())

    constructor(recorder: RecorderContract.Recorder) : super(ThreadDetectionAPI(), recorder)
}
