/*
 * Builds the display strings for a moment's day length, sunrise and sunset. Each string is a
 * localized label, a space, and then either a formatted value or the localized "Absent" text in
 * lowercase. All three methods read the sun rise/set time of momentModel.day.
 */
package yo.lib.mp.model.location.moment

import g5.SunRiseSetTime
import g6.DurationFormatter
import g6.TimeFormatter
import g6.TimeSettings
import g6.TimeUtil
import i18n.StringResources
import java.util.Locale

object MomentModelUtil {
    @JvmStatic
    fun formatDayLength(momentModel: MomentModel): String {
        var dayLengthLabel = StringResources.get("Day Length")
        var dayLengthValue: String? = null
        // checkNotNull throws IllegalStateException when the day has no sun rise/set time, so
        // callers should use these formatters only once that time exists.
        val sunRiseSetTime: SunRiseSetTime = checkNotNull(momentModel.day.getSunRiseSetTime())
        val rise = sunRiseSetTime.rise()
        val set = sunRiseSetTime.set()
        if (!TimeUtil.isAbsent(rise) && !TimeUtil.isAbsent(set)) {
            // Only hours and minutes count, so any seconds are dropped from the length.
            val riseMinutes = (TimeUtil.hours(rise) * 60).toFloat() + TimeUtil.minutes(rise)
            val setMinutes = (TimeUtil.hours(set) * 60).toFloat() + TimeUtil.minutes(set)
            // minutes in a day, so a day crossing midnight still gets a positive length
            val minutesInDay = 1440f
            // Example: a rise at 22:00 is 1320 and a set at 06:00 is 360, so (360 + 1440 - 1320) %
            // 1440 = 480 minutes, or 8 hours. An equal rise and set give 0.
            val dayLength = (setMinutes + minutesInDay - riseMinutes) % minutesInDay
            dayLengthValue = DurationFormatter.formatHours(dayLength / 60.0f)
        } else {
            dayLengthValue = StringResources.get("Absent").lowercase(Locale.ROOT)
        }
        return dayLengthLabel + " " + dayLengthValue
    }

    @JvmStatic
    fun formatSunrise(momentModel: MomentModel): String {
        var value: String? = null
        val sunRiseSetTime: SunRiseSetTime = checkNotNull(momentModel.day.getSunRiseSetTime())
        val rise = sunRiseSetTime.rise()
        // A rise value of 0 is shown as absent, and any other value is formatted with the current
        // time settings.
        if (rise != 0L) {
            value = TimeFormatter.format(TimeSettings.current(), rise, false, true, false)
        } else {
            value = StringResources.get("Absent").lowercase(Locale.ROOT)
        }
        return StringResources.get("Sunrise") + " " + value
    }

    @JvmStatic
    fun formatSunset(momentModel: MomentModel): String {
        var value: String? = null
        val sunRiseSetTime: SunRiseSetTime = checkNotNull(momentModel.day.getSunRiseSetTime())
        val set = sunRiseSetTime.set()
        if (set != 0L) {
            value = TimeFormatter.format(TimeSettings.current(), set, false, true, false)
        } else {
            value = StringResources.get("Absent").lowercase(Locale.ROOT)
        }
        return StringResources.get("Sunset") + " " + value
    }

}
