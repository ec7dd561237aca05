/*
 * Formats a count of hours as whole hours plus leftover minutes, with the unit words looked up in
 * StringResources.
 */
package g6

import i18n.StringResources
import kotlin.math.roundToInt

object DurationFormatter {
    /**
     * 8.5 gives "8 h 30 min"; minutes are rounded.
     */
    @JvmStatic
    fun formatHours(hours: Float): String {
        val totalMinutes = (hours * 60).roundToInt()
        return "${totalMinutes / 60} ${StringResources.get("h")} ${totalMinutes % 60} ${StringResources.get("min")}"
    }
}
