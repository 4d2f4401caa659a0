/*
 * Binds the DetectionRecorder base to DetectionAPI, which analyses each WavData chunk on the
 * calling thread.
 */
package su.telmetro.recorder_use_wavcalculator

import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder_use_wavcalculator.api.DetectionAPI

class DetectionRecorder : su.telmetro.recorder.recorders.DetectionRecorder {
    constructor() : super(DetectionAPI())

    constructor(recorder: RecorderContract.Recorder) : super(DetectionAPI(), recorder)
}
