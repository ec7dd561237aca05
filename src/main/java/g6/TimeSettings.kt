package g6

/**
 * How times of day are shown.
 */
class TimeSettings(val is24Hour: Boolean) {
    companion object {
        private val current = TimeSettings(true)

        @JvmStatic
        fun current(): TimeSettings = current
    }
}
