/*
 * Fans each key read and write out to callbacks kept in insertion order and keyed by a tag. By
 * default the tag is the simple name of the calling class, found by walking a fresh stack trace.
 * Each caller class therefore holds one slot, and registering again replaces its earlier callback.
 * Reads return the last callback's answer, so later registrations win.
 */
package dradavex.whistlephonefinder.application.setting

import android.os.Build
import java.util.regex.Pattern

open class Setting : SettingContract {
    protected val callbacks: MutableMap<String, SettingContract> = linkedMapOf()

    fun registerCallback(callback: SettingContract, tag: String = this.tag) {
        callbacks[tag] = callback
    }

    fun unregisterCallback(callback: SettingContract) {
        // Drops every tag bound to this callback, not just the caller's.
        callbacks.entries.removeAll { it.value == callback }
    }

    fun unregisterCallback(tag: String = this.tag) {
        callbacks.remove(tag)
    }

    var callback: SettingContract?
        get() = callbacks[tag]
        set(value) {
            value?.let { registerCallback(it) }
            value ?: run {
                unregisterCallback()
            }
        }

    /**
     * Asks each callback in turn and keeps only the last answer; with no callbacks it returns null
     * rather than defaultValue.
     */
    override fun get(key: String, defaultValue: String?): String? {
        var result: String? = null
        callbacks.forEach { (_, callback) ->
            result = callback.get(key, defaultValue)
        }
        return result
    }

    override fun set(key: String, value: String?) {
        callbacks.forEach { (_, callback) ->
            callback.set(key, value)
        }
    }

    private fun createStackElementTag(element: StackTraceElement): String {
        var tag = element.className
        val m = ANONYMOUS_CLASS.matcher(tag)
        if (m.find()) {
            // Strips trailing numeric anonymous-class suffixes, e.g. Foo$1$2 becomes Foo, so
            // lambdas share their outer class's tag.
            tag = m.replaceAll("")
        }
        tag = tag.substring(tag.lastIndexOf('.') + 1)
        if (tag.length > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return tag.substring(0, MAX_TAG_LENGTH)
        }
        return tag
    }

    private val tag: String
        get() {
            val stackTrace = Throwable().stackTrace
            var tag: String? = null
            // The first frame names the class evaluating this getter; the first later frame whose
            // class differs is taken as the caller.
            for (nextElement in stackTrace) {
                if (tag == null) {
                    tag = createStackElementTag(nextElement)
                    continue
                }
                val newTag = createStackElementTag(nextElement)
                if (!tag.equals(newTag, ignoreCase = false)) {
                    return newTag
                }
            }
            return "Synthetic stacktrace didn't have enough elements: are you using proguard?"
        }

    companion object {
        // The maximum length of tag closed 23 characters for pre-Nougat.
        private const val MAX_TAG_LENGTH = 23

        // The pattern that matcher the anonymous class name.
        private val ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$")
    }
}
