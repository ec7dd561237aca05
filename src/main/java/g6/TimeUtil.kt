/*
 * Splits a millisecond time into hour, minute and second of the day by whole division, then
 * floorMod into range.
 */
package g6

import java.lang.Math.floorMod

/**
 * Times are local-time milliseconds since the epoch; 0 stands for an absent time.
 */
object TimeUtil {
    private const val MINUTE_MS = 60_000L
    private const val HOUR_MS = 60 * MINUTE_MS

    @JvmStatic
    fun gmtNow(): Long = System.currentTimeMillis()

    @JvmStatic
    fun isAbsent(time: Long): Boolean = time == 0L

    @JvmStatic
    fun hours(time: Long): Int = floorMod(time / HOUR_MS, 24L).toInt()

    @JvmStatic
    fun minutes(time: Long): Int = floorMod(time / MINUTE_MS, 60L).toInt()

    @JvmStatic
    fun seconds(time: Long): Int = floorMod(time / 1000L, 60L).toInt()
}
