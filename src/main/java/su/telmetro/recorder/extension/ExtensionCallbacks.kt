/*
 * Fans recorder events out to many listeners, each kept under a string tag that defaults to the
 * value getTag reads from the call stack. Listeners are added and removed through
 * registerCallback, unregisterCallback or the recorderCallback property. init hands the shared map
 * to the forwarding callback before the base class installs that callback on the wrapped recorder.
 * Because the forwarding object holds the map itself, it sees later additions and removals on
 * every event.
 */
package su.telmetro.recorder.extension

import su.telmetro.recorder.RecorderContract

abstract class ExtensionCallbacks(recorder: RecorderContract.Recorder? = null) :
    ExtensionRecorder(recorder), CallingClassGetTag {

    override var recorder: RecorderContract.Recorder? = recorder

    override val callback: RecorderContract.RecorderCallback = RecorderCallback()

    /**
     * mutableMapOf keeps insertion order, so events reach listeners in the order their tags were
     * first added, and registering again under an existing tag replaces that listener in its old
     * position.
     */
    protected val recorderCallbacks: MutableMap<String, RecorderContract.RecorderCallback> =
        mutableMapOf()

    override fun init(): RecorderContract.Recorder? {
        (callback as? RecorderCallback)?.recorderCallbacks = recorderCallbacks
        return super.init()
    }

    fun registerCallback(
        callback: RecorderContract.RecorderCallback,
        tag: String = getTag(),
    ) {
        recorderCallbacks[tag] = callback
    }

    /**
     * Unregister callback
     */
    fun unregisterCallback(callback: RecorderContract.RecorderCallback) {
        // Every entry whose value equals the given callback is removed, so a listener registered
        // under several tags is dropped from all of them.
        recorderCallbacks.entries.removeIf {
            it.value == callback
        }
    }

    /**
     * Unregister callback by tag
     */
    fun unregisterCallback(tag: String = getTag()) {
        recorderCallbacks.remove(tag)
    }

    /**
     * Register or unregister callback
     */
    override var recorderCallback: RecorderContract.RecorderCallback?
        get() = recorderCallbacks[getTag()]
        set(value) {
            // A non-null value is stored under the tag getTag returns here, and null removes
            // whatever that tag holds, so the getter and setter share one slot per tag.
            value?.let {
                registerCallback(it)
            }
            value ?: run {
                unregisterCallback()
            }
        }

    /**
     * Forwards each event to all registered callbacks, in the map's iteration order. A copy of the
     * map is walked, so a callback may register or unregister while it handles an event.
     */
    open class RecorderCallback(
        var recorderCallbacks: Map<String, RecorderContract.RecorderCallback>? = null,
    ) : RecorderContract.RecorderCallback {

        override fun onPrepareRecord() {
            recorderCallbacks?.toMap()?.forEach {
                it.value.onPrepareRecord()
            }
        }

        override fun onStartRecord() {
            recorderCallbacks?.toMap()?.forEach {
                it.value.onStartRecord()
            }
        }

        override fun onPauseRecord() {
            recorderCallbacks?.toMap()?.forEach {
                it.value.onPauseRecord()
            }
        }

        override fun onStopRecord() {
            recorderCallbacks?.toMap()?.forEach {
                it.value.onStopRecord()
            }
        }

        override fun onProgress(log: RecorderContract.LogData) {
            recorderCallbacks?.toMap()?.forEach {
                it.value.onProgress(log)
            }
        }

        override fun onError(throwable: Exception) {
            recorderCallbacks?.toMap()?.forEach {
                it.value.onError(throwable)
            }
        }
    }
}
