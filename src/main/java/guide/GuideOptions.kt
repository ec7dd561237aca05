/*
 * Carries the switches for one start of a guide, read by AndroidGuideController.start; forced and
 * restart change only through their setters.
 */
package guide

/**
 * How a guide starts: forced shows it even when seen before; restart begins at its first page.
 */
class GuideOptions(private val controller: AndroidGuideController) {
    var testMode = false
    var isForced = false
        private set
    var isRestart = false
        private set

    fun setForced(value: Boolean) {
        isForced = value
    }

    fun setRestart(value: Boolean) {
        isRestart = value
    }
}
