/*
 * Checks MomentModelUtil's day-length, sunrise and sunset labels for a MomentModel whose day holds
 * the given rise and set times. The clock format follows the device's 12- or 24-hour setting,
 * which setUp resets to 24 before each test.
 */
package yo.lib.mp.model.location.moment

import android.provider.Settings
import g5.SunRiseSetTime
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MomentModelUtilTest {
    private fun setHourFormat(value: String) {
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, value)
    }

    @Before
    fun setUp() = setHourFormat("24")

    /**
     * Gives a time of day three days after the epoch in milliseconds. For example, hm(6, 5) is 365
     * min × 60 000 + 259 200 000 = 281 100 000.
     */
    private fun hm(hours: Int, minutes: Int): Long = ((hours * 60L + minutes) * 60_000L) + 3 * 86_400_000L

    private fun model(rise: Long, set: Long) = MomentModel().apply {
        day.setSunRiseSetTime(SunRiseSetTime(rise, set))
    }

    @Test
    fun formatsDayLengthSunriseAndSunset() {
        val m = model(hm(6, 5), hm(18, 35))
        assertEquals("Day Length 12 h 30 min", MomentModelUtil.formatDayLength(m))
        assertEquals("Sunrise 6:05", MomentModelUtil.formatSunrise(m))
        assertEquals("Sunset 18:35", MomentModelUtil.formatSunset(m))
    }

    @Test
    fun aTwelveHourDeviceReadsWithAmPm() {
        setHourFormat("12")
        val m = model(hm(6, 5), hm(18, 35))
        assertEquals("Sunrise 6:05 AM", MomentModelUtil.formatSunrise(m))
        assertEquals("Sunset 6:35 PM", MomentModelUtil.formatSunset(m))
    }

    @Test
    fun dayCrossingMidnightStaysPositive() {
        // Rise at 22:00 and set at 6:00 on the same day give 6:00 − 22:00 = −16 h, which wraps by
        // 24 h to 8 h.
        assertEquals("Day Length 8 h 0 min", MomentModelUtil.formatDayLength(model(hm(22, 0), hm(6, 0))))
    }

    @Test
    fun missingTimesAreAbsent() {
        // A time of 0 counts as missing. With no sunrise the day length is absent too, while the
        // sunset still formats.
        val polarNight = model(0L, hm(12, 0))
        assertEquals("Day Length absent", MomentModelUtil.formatDayLength(polarNight))
        assertEquals("Sunrise absent", MomentModelUtil.formatSunrise(polarNight))
        assertEquals("Sunset 12:00", MomentModelUtil.formatSunset(polarNight))
        assertEquals("Sunset absent", MomentModelUtil.formatSunset(model(hm(12, 0), 0L)))
    }

    @Test(expected = IllegalStateException::class)
    fun dayWithoutRiseSetDataThrows() {
        // A fresh MomentModel has no rise and set data for its day, so formatting it throws.
        MomentModelUtil.formatSunrise(MomentModel())
    }
}
