/*
 * Reports the navigation bar's side from the orientation and its thickness from the system
 * dimension resource.
 */
package androidutil

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

/**
 * Where the system navigation bar sits: 1 at the bottom (portrait), 2 at the right (landscape).
 */
object NavigationBarHelper {
    /**
     * Any orientation but landscape, undefined included, counts as bottom.
     */
    fun getNavigationBarPosition(activity: Activity): Int =
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1

    /**
     * The bar's thickness in pixels; 0 where the system gives none.
     */
    fun getNavigationBarSize(context: Context): Float {
        val resources = context.resources
        // getIdentifier returns 0 when the system has no such resource.
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) resources.getDimension(id) else 0f
    }
}
