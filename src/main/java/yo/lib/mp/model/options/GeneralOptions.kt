package yo.lib.mp.model.options

/**
 * The user's options. An offer is shown at the launch count stored for it; -1 means never.
 */
object GeneralOptions {
    private val nextOfferLaunchCounts = HashMap<String, Long>()
    var isTutorialComplete = false
    var toShowExitConfirmation = true
    private var rateClickedGmt = 0L
    val paymentIsBackSoonRuGuide = GuideState()

    fun setNextOfferLaunchCount(offerId: String, launchCount: Long) {
        nextOfferLaunchCounts[offerId] = launchCount
    }

    fun getNextOfferLaunchCount(offerId: String): Long = nextOfferLaunchCounts[offerId] ?: -1L

    fun setRateClickedGmt(gmt: Long) {
        rateClickedGmt = gmt
    }

    fun scheduleNextLaunchOffer(offerId: String, launches: Int) {
        setNextOfferLaunchCount(offerId, GeneralSettings.getActivitySessionCount() + launches)
    }

    /**
     * When a guide was last shown, and how many launches to wait before it shows again.
     */
    class GuideState {
        var timestamp = 0L
        var countdown = 0
    }
}
