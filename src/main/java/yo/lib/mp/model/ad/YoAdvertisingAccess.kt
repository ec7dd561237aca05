/*
 * A settable holder: getAdvertising throws IllegalStateException until setAdvertising has run, and
 * a later set replaces the factory.
 */
package yo.lib.mp.model.ad

import monetization.AdFactory

/**
 * The ad factory that the app hands to the shared model at start.
 */
object YoAdvertisingAccess {
    private var advertising: AdFactory? = null

    fun setAdvertising(factory: AdFactory) {
        advertising = factory
    }

    fun getAdvertising(): AdFactory = checkNotNull(advertising) { "No ad factory" }
}
