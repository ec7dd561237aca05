/*
 * Answers layout questions from the current screen configuration of the held app context.
 */
package device

import core.AppContextHolder

object DeviceProfile {
    /**
     * Screens at least 600dp wide in their smaller dimension show two panes.
     */
    fun isTwoPaneMode(): Boolean = AppContextHolder.getContext().resources.configuration.smallestScreenWidthDp >= 600
}
