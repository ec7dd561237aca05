/*
 * A single-method interface, so a Kotlin lambda can stand in for it.
 */
package permission

/**
 * Hears whether all the permissions asked for were granted.
 */
fun interface PermissionCallback {
    fun onResult(granted: Boolean)
}
