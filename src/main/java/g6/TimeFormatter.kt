/*
 * Builds a time of day from the hour, minute and second fields that TimeUtil extracts, in the
 * style TimeSettings picks.
 */
package g6

object TimeFormatter {
    /**
     * Formats the time of day: "6:05", "06:05:30" or "6:05 AM" by the flags and the settings.
     */
    @JvmStatic
    fun format(settings: TimeSettings, time: Long, showSeconds: Boolean, showAmPm: Boolean, padHours: Boolean): String {
        var hours = TimeUtil.hours(time)
        // On a 12-hour clock hour 0 shows as 12 and hour 13 as 1.
        if (!settings.is24Hour) hours = if (hours % 12 == 0) 12 else hours % 12
        val sb = StringBuilder()
        if (padHours && hours < 10) sb.append('0')
        sb.append(hours).append(':').append(twoDigits(TimeUtil.minutes(time)))
        if (showSeconds) sb.append(':').append(twoDigits(TimeUtil.seconds(time)))
        // Reads the 24-hour value again, since hours was already folded into 1 to 12.
        if (showAmPm && !settings.is24Hour) sb.append(if (TimeUtil.hours(time) < 12) " AM" else " PM")
        return sb.toString()
    }

    private fun twoDigits(value: Int): String = if (value < 10) "0$value" else "$value"
}
