/*
 * Gives a popup window its elevation through one shared helper.
 */
package compat

import android.widget.PopupWindow

object PopupUtil {
    fun setElevation(popupWindow: PopupWindow, elevation: Float) {
        popupWindow.elevation = elevation
    }
}
