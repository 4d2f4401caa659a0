package su.telmetro.recorder.extension

import android.os.Build
import java.util.regex.Pattern

/**
 * Provides a tag derived from the name of the calling class.
 */
interface CallingClassGetTag {

    /**
     * Extract the tag which should be used for the message from the `element`. By default
     * this will use the class name without any anonymous class suffixes (e.g., `Foo$1`
     * becomes `Foo`).
     */
    fun createStackElementTag(element: StackTraceElement): String {
        var tag = element.className
        val m = ANONYMOUS_CLASS.matcher(tag)
        if (m.find()) {
            tag = m.replaceAll("")
        }
        // Keeps only the simple name after the last dot; a name with no dot gives index -1, so the
        // whole string is kept.
        tag = tag.substring(tag.lastIndexOf('.') + 1)
        // Tag length is only truncated below API 24.
        return if (tag.length <= MAX_TAG_LENGTH || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tag
        } else {
            tag.substring(0, MAX_TAG_LENGTH)
        }
    }


    fun getTag(): String {
        val stackTrace = Throwable().stackTrace
        var lastStatement: String? = null
        var nextTag: String? = null
        // Skips frames from this interface, records the first class seen after them, then returns
        // the first different class above it. That class is the caller of the code that called
        // getTag().
        stackTrace.forEach {
            nextTag = createStackElementTag(it)
            when {
                lastStatement != null && lastStatement != nextTag -> {
                    return nextTag!!
                }

                lastStatement == null -> {
                    // Skip frames belonging to this interface itself
                    if (nextTag != "CallingClassGetTag" && !nextTag!!.startsWith("CallingClassGetTag$")) {
                        lastStatement = nextTag
                    }
                }
            }
        }
        // Reached only when the stack has no second distinct class after this interface's frames.
        return "Synthetic stacktrace didn't have enough elements: are you using proguard?"
    }

    companion object {

        private const val MAX_TAG_LENGTH = 23
        /**
         * Strips trailing numeric suffixes, so "Foo$1$2" becomes "Foo"; a named nested class like
         * "Foo$Bar" is kept.
         */
        private val ANONYMOUS_CLASS: Pattern =
            Pattern.compile("(\\$\\d+)+$")
    }
}
