/*
 * Keeps an in-memory log of one recording and pushes each change to registered listeners.
 * Preparing empties the log; start, pause and stop set the two state flags and append a text
 * entry; progress and error entries are appended as they arrive. Each append notifies every
 * listener and writes the entry to Timber.
 */
package dradavex.whistlephonefinder.application.recorder

import dradavex.whistlephonefinder.application.model.StringData
import dradavex.whistlephonefinder.application.recorder.RecorderContract.LogData

import su.telmetro.recorder.extension.CallingClassGetTag

import timber.log.Timber

/**
 * Recorder logger class containing all log events while recording.
 */
class RCLog : RecorderContract.RecorderCallback, CallingClassGetTag {

    interface Callback {
        fun update(log: LogData? = null)
    }

    /**
     * Only add and clear are overridden, so these two are the only list changes that reach
     * listeners and Timber.
     */
    private val mLogs = object : ArrayList<LogData>() {
        override fun add(element: LogData): Boolean {
            val result = super.add(element)
            if (result) {
                for (i in callbacks) {
                    i.value.update(element)
                }
                Timber.i(element.toString())
            }
            return result
        }

        // Listeners get update with no argument, a null entry, which lets them tell an emptied log
        // apart from an added entry.
        override fun clear() {
            super.clear()
            for (i in callbacks) {
                i.value.update()
            }
        }
    }
    /**
     * Listeners are keyed by tag, so registering under an existing tag replaces the previous
     * listener.
     */
    val callbacks: MutableMap<String, Callback> = mutableMapOf()
    var startTimeMillis: Long = System.currentTimeMillis()
    var isRecording = false
        private set
    var isPaused = false
        private set
    /**
     * Reads and writes the listener under getTag(); assigning null removes that entry instead of
     * storing null.
     */
    var callback: Callback?
        get() = callbacks[getTag()]
        set(value) {
            value?.let { registerCallback(it) }
            value ?: kotlin.run {
                unregisterCallback()
            }
        }

    val logs: List<LogData>
        get() = mLogs

    fun registerCallback(callback: Callback, tag: String = getTag()) {
        callbacks[tag] = callback
    }

    /**
     * Removes every tag that maps to this listener, going through the iterator so that removing
     * during the loop does not throw.
     */
    fun unregisterCallback(callback: Callback) {
        val iterator = callbacks.entries.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().value == callback) {
                iterator.remove()
            }
        }
    }

    fun unregisterCallback(tag: String = getTag()) {
        callbacks.remove(tag)
    }

    override fun onPrepareRecord() {
        mLogs.clear()
    }

    override fun onStartRecord(startTimeMillis: Long?) {
        startTimeMillis?.let {
            this.startTimeMillis = it
        }
        startTimeMillis ?: kotlin.run {
            this.startTimeMillis = System.currentTimeMillis()
        }
        isRecording = true
        isPaused = false
        mLogs.add(StringData(this::onStartRecord.name, "Start recording."))
    }

    /**
     * A paused session still counts as recording, so isRecording stays true.
     */
    override fun onPauseRecord() {
        isRecording = true
        isPaused = true
        mLogs.add(StringData(this::onPauseRecord.name, "Pause recording."))
    }

    override fun onStopRecord() {
        isRecording = false
        isPaused = false
        mLogs.add(StringData(this::onStopRecord.name, "Stop recording."))
    }

    override fun onProgress(log: LogData) {
        mLogs.add(log)
    }

    /**
     * A null exception message becomes the text "null" through toString.
     */
    override fun onError(throwable: Exception) {
        StringData(this::onError.name, throwable.message.toString()).run {
            mLogs.add(this)
        }
    }
}
