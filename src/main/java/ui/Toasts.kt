/*
 * Shows a short popup through the platform Toast; duration takes Toast.LENGTH_SHORT or
 * Toast.LENGTH_LONG.
 */
package ui

import android.app.Activity
import android.widget.Toast

object Toasts {
    /**
     * Shows the text of string resource [textId].
     */
    fun show(activity: Activity, textId: Int, duration: Int) {
        Toast.makeText(activity, textId, duration).show()
    }
}
