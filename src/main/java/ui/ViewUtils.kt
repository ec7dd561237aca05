/*
 * Lets Java call the Kotlin extension setVisible as a static method.
 */
package ui

import android.view.View
import k4.setVisible

object ViewUtils {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.setVisible(visible)
    }
}
