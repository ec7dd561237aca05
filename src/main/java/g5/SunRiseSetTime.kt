/*
 * Keeps a day's rise and set times, read back through plain getters.
 */
package g5

/**
 * A day's sunrise and sunset, local time in milliseconds; 0 where the sun does not rise or set.
 */
class SunRiseSetTime(private val rise: Long, private val set: Long) {
    fun rise(): Long = rise

    fun set(): Long = set
}
