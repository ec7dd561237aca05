/*
 * Writes the app's log lines through android.util.Log at info, debug or error level, under one
 * shared tag unless a caller passes its own.
 */
package core

import android.util.Log

/**
 * The app's log. Debug lines are written only while [Debug.isDebug] is set.
 */
object Log2 {
    private const val TAG = "yo"

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun debug(message: String) {
        debug(TAG, message)
    }

    fun debug(tag: String, message: String) {
        if (Debug.isDebug) Log.d(tag, message)
    }

    fun debugTagged(tag: String, message: String, vararg args: Any) {
        // String.format runs before the isDebug check, so the formatting is done even when nothing
        // is written.
        debug(tag, String.format(message, *args))
    }

    fun error(e: Throwable) {
        Log.e(TAG, e.message, e)
    }
}
