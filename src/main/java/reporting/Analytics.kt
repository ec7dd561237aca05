/*
 * Writes each event's name and parameter map as one info log line.
 */
package reporting

import android.util.Log

/**
 * Counts what users do. Events are written to the log; no analytics service is reached.
 */
object Analytics {
    fun logEvent(name: String, params: Map<String, String?>?) {
        Log.i("Analytics", "$name $params")
    }
}
