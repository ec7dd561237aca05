/*
 * Holds one context for code that has none; set must run before getContext, which throws
 * IllegalStateException until then.
 */
package core

import android.content.Context

/**
 * The application context, set by the app at start.
 */
object AppContextHolder {
    private var context: Context? = null

    fun set(context: Context) {
        this.context = context.applicationContext ?: context
    }

    fun getContext(): Context = checkNotNull(context) { "AppContextHolder is not set" }
}
