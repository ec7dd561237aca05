/*
 * Collects context values that the next report logs with the error, then forgets them.
 */
package reporting

import android.util.Log

/**
 * Reports errors that are handled but should not happen, with the values put before them.
 */
object ErrorReporter {
    private const val TAG = "ErrorReporter"
    /**
     * Keeps insertion order; putting a key again overwrites its value in place.
     */
    private val values = LinkedHashMap<String, Any?>()

    fun putValue(key: String, value: Any?) {
        values[key] = value
    }

    fun report(e: Throwable) {
        Log.e(TAG, "$values", e)
        values.clear()
    }
}
