/*
 * Works out the license flags from BillingModel and RemoteConfig on every read, so nothing is
 * cached. It re-dispatches the billing model's subscription changes as onChange.
 */
package yo.lib.mp.model

import rs.lib.mp.event.Signal
import java.util.Locale

/**
 * What the user may use. While payments cannot be made in Russia, the server may open the app for
 * people there ([canUnlockForPeople]).
 */
class LicenseManager(private val remoteConfig: RemoteConfig) {
    /**
     * Each assignment adds a listener to the new model. While no model is set, the user counts as
     * free and as holding no purchase.
     */
    var billingModel: BillingModel? = null
        set(value) {
            field = value
            // A change of purchase changes what the user may use.
            value?.onSubscriptionChange?.add { onChange.dispatch() }
        }
    val onChange = Signal<Any>()

    /**
     * No purchase and no unlock: the free version, with ads.
     */
    val isFree: Boolean
        get() = billingModel?.let { it.purchase == null && !it.unlockedForPeople } ?: true

    /**
     * Any purchase removes the ads.
     */
    val isNoAdsPurchased: Boolean
        get() = billingModel?.purchase != null

    /**
     * This build has no trial period.
     */
    val isTrial = false

    /**
     * A sale runs while the server gives a discount.
     */
    val isSaleMode: Boolean
        get() = remoteConfig.getDiscountPercent() > 0

    /**
     * Reads the default locale's region, not the device's position, so any locale with region RU
     * counts, whatever its language.
     */
    val isRussianNotEmigrantUser: Boolean
        get() = Locale.getDefault().country == "RU"

    /**
     * Both must hold: the server switch, which defaults to false, and a region of RU.
     */
    val canUnlockForPeople: Boolean
        get() = remoteConfig.getBoolean("unlock_for_people") && isRussianNotEmigrantUser
}
