/*
 * Extends RsError with an optional resolution intent; isResolvable tells whether resolve may be
 * called.
 */
package rs.lib.android.util

import android.app.Activity
import android.content.Intent
import rs.lib.mp.RsError

/**
 * An error that the user may resolve on a screen that [resolution] opens.
 */
class RsAndroidError(id: String, userMessage: String?, private val resolution: Intent?) : RsError(id, userMessage) {
    fun isResolvable(): Boolean = resolution != null

    fun resolve(activity: Activity) {
        // Without a resolution checkNotNull throws IllegalStateException, so check isResolvable
        // first.
        activity.startActivity(checkNotNull(resolution))
    }
}
