/*
 * Holds the day's sunrise and sunset times, which start null and are set from outside; the getter
 * and setter only read and write the field.
 */
package yo.lib.mp.model.location.moment

import g5.SunRiseSetTime

/**
 * The moment a location's screen shows, with the [day] it falls on.
 */
class MomentModel {
    val day = Day()

    class Day {
        private var sunRiseSetTime: SunRiseSetTime? = null

        fun getSunRiseSetTime(): SunRiseSetTime? = sunRiseSetTime

        fun setSunRiseSetTime(value: SunRiseSetTime?) {
            sunRiseSetTime = value
        }
    }
}
