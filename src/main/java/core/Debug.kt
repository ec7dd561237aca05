/*
 * Groups global debug flags and log tags that other code reads, such as Log2 checking isDebug.
 */
package core

/**
 * Debug switches; all off in the shipped app.
 */
object Debug {
    const val TAG = "yo"
    const val INFO = "yo.info"

    @JvmField
    var isDebug = false

    @JvmField
    var enabled = false

    @JvmField
    var isTest = false

    @JvmField
    var isPeopleUnlockDisabled = false
}
