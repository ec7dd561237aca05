/*
 * Key-value access for booleans, each lookup with a fallback.
 */
package args

/**
 * Named values a screen is started with.
 */
interface Arguments {
    fun getBoolean(key: String, default: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
}
