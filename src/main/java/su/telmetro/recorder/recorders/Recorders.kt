/*
 * Gives ExtensionCallbacks behaviour under this class name, passing on an optional recorder that
 * defaults to null.
 */
package su.telmetro.recorder.recorders

import su.telmetro.recorder.RecorderContract
import su.telmetro.recorder.extension.ExtensionCallbacks

class Recorders(recorder: RecorderContract.Recorder? = null) : ExtensionCallbacks(recorder)
