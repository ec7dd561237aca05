/*
 * Carries the 12- or 24-hour choice; current reads the device setting through AppContextHolder,
 * which must already be set.
 */
package g6

import android.text.format.DateFormat
import core.AppContextHolder

/**
 * How times of day are shown.
 */
class TimeSettings(val is24Hour: Boolean) {
    companion object {
        /**
         * The device's 12/24-hour setting for the app's context.
         */
        @JvmStatic
        fun current(): TimeSettings = TimeSettings(DateFormat.is24HourFormat(AppContextHolder.getContext()))
    }
}
