/*
 * Stores the activity session count and the user's chosen server domain in their own preference
 * file, read fresh on every call.
 */
package yo.lib.mp.model.options

import android.content.Context
import android.content.SharedPreferences
import core.AppContextHolder

/**
 * Settings kept across launches, in the app's preferences.
 */
object GeneralSettings {
    private val preferences: SharedPreferences
        get() = AppContextHolder.getContext().getSharedPreferences("general_settings", Context.MODE_PRIVATE)

    /**
     * 0 until the first launch has been counted.
     */
    fun getActivitySessionCount(): Long = preferences.getLong("activity_session_count", 0L)

    fun setActivitySessionCount(count: Long) {
        preferences.edit().putLong("activity_session_count", count).apply()
    }

    /**
     * The server root domain the user chose; null for automatic.
     */
    fun getUserRootDomain(): String? = preferences.getString("user_root_domain", null)

    fun setUserRootDomain(domain: String?) {
        // Writing null removes the key, so getUserRootDomain returns null again and the domain is
        // chosen automatically.
        preferences.edit().putString("user_root_domain", domain).apply()
    }
}
