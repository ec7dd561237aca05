/*
 * Keeps a map seeded with DEFAULTS. update merges the server's map over it, so a key the server
 * sends replaces the old value and keys it leaves out keep theirs; then it dispatches onChange
 * with this config.
 */
package yo.lib.mp.model

import rs.lib.mp.event.Signal

/**
 * Settings the server may change. The app ships with [DEFAULTS]; a key without a default reads as
 * null, false or 0.
 */
class RemoteConfig {
    /**
     * A copy, so update never changes DEFAULTS.
     */
    private val values = HashMap<String, Any>(DEFAULTS)
    val onChange = Signal<Any>()

    /**
     * A cast: a value of another type under the key throws ClassCastException.
     */
    fun getString(key: String): String? = values[key] as String?

    fun getBoolean(key: String): Boolean = values[key] as Boolean? ?: false

    /**
     * Takes any Number, so an Int default such as 60 reads as 60L.
     */
    fun getLongParameter(key: String): Long = (values[key] as Number?)?.toLong() ?: 0L

    /**
     * Takes the values the server sent.
     */
    fun update(serverValues: Map<String, Any>) {
        values.putAll(serverValues)
        onChange.dispatch(this)
    }

    /**
     * toInt keeps the low 32 bits; the default of 0 means no sale is running.
     */
    fun getDiscountPercent(): Int = getLongParameter("discount_percent").toInt()

    companion object {
        val DEFAULTS: Map<String, Any> = mapOf(
            "unlock_for_people" to false,
            "ads_available" to true,
            "interstitial_timeout_sec" to 60,
            "interstitial_minimal_launch_count" to 10,
            "interstitial_first_skip_count" to 2,
            "exit_ad_minimal_launch_count" to 3,
            "exit_ad_hide_checkbox_launch_count" to 3,
            "discount_percent" to 0,
            "full_version_url" to "market://details?id=yo.app.full",
        )
    }
}
