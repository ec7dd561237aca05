/*
 * Reads and writes each option through SharedPreferences on every access, so nothing is cached
 * here, and apply saves writes in the background. Offers are scheduled against the launch count
 * that GeneralSettings keeps.
 */
package yo.lib.mp.model.options

import android.content.Context
import android.content.SharedPreferences
import core.AppContextHolder

/**
 * The user's options, kept across launches in the app's preferences. An offer is shown at the
 * launch count stored for it; -1 means never.
 */
object GeneralOptions {
    /**
     * Looked up on each access; the platform returns the same instance for the same file name.
     */
    private val preferences: SharedPreferences
        get() = AppContextHolder.getContext().getSharedPreferences("general_options", Context.MODE_PRIVATE)
    var isTutorialComplete: Boolean
        get() = preferences.getBoolean("tutorial_complete", false)
        set(value) = preferences.edit().putBoolean("tutorial_complete", value).apply()
    /**
     * Defaults to true, so the exit confirmation shows until it is turned off.
     */
    var toShowExitConfirmation: Boolean
        get() = preferences.getBoolean("show_exit_confirmation", true)
        set(value) = preferences.edit().putBoolean("show_exit_confirmation", value).apply()
    /**
     * Kept in memory only, not in the preferences, so it starts over on every launch.
     */
    val paymentIsBackSoonRuGuide = GuideState()

    fun setNextOfferLaunchCount(offerId: String, launchCount: Long) {
        // Uses one key per offer id, so each offer is scheduled on its own.
        preferences.edit().putLong("next_offer_launch_count_$offerId", launchCount).apply()
    }

    fun getNextOfferLaunchCount(offerId: String): Long = preferences.getLong("next_offer_launch_count_$offerId", -1L)

    fun setRateClickedGmt(gmt: Long) {
        preferences.edit().putLong("rate_clicked_gmt", gmt).apply()
    }

    fun scheduleNextLaunchOffer(offerId: String, launches: Int) {
        // Example: at session count 10, scheduling with 5 launches stores 15.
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
