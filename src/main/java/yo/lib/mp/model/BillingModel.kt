/*
 * Holds the three sku names and the current purchase. updatePurchases picks the first purchase
 * whose sku is one of them; on any change it stores that purchase, marks the change pending and
 * dispatches onSubscriptionChange. applyPendingSubscriptionChange clears the mark once the change
 * has been handled.
 */
package yo.lib.mp.model

import billing2.Purchase2
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The products on sale and the user's current purchase. A change of purchase is kept pending
 * until the app has told the user about it.
 */
class BillingModel {
    val monthlySku = "unlimited_monthly"
    val yearlySku = "unlimited_yearly"
    val lifetimeSku = "unlimited_lifetime"

    val onSubscriptionChange = Signal<Event>()

    var purchase: Purchase2? = null
        private set
    var werePurchasesUpdated = false
        private set
    var isSubscriptionChangePending = false
        private set
    var unlockedForPeople = false
    var hasUserTriedIntroductorySubscription = false
        private set
    private var coupon: String? = null

    fun setCoupon(coupon: String) {
        this.coupon = coupon
    }

    /**
     * Takes the purchase of one of [monthlySku], [yearlySku] and [lifetimeSku] from the store's
     * list; a different one than before becomes a pending change.
     */
    fun updatePurchases(purchases: List<Purchase2>) {
        // Set even when nothing changes, so callers can tell that the store's list has arrived at
        // least once.
        werePurchasesUpdated = true
        val skus = listOf(monthlySku, yearlySku, lifetimeSku)
        // An empty list, or one with no matching sku, gives null, which turns a purchase held
        // before into a change.
        val current = purchases.firstOrNull { it.sku in skus }
        // Compares with Purchase2's equals; a repeat of the same purchase brings no change and no
        // dispatch.
        if (current == purchase) return
        purchase = current
        // Once true, this stays true even after the purchase goes away.
        if (current != null) hasUserTriedIntroductorySubscription = true
        isSubscriptionChangePending = true
        onSubscriptionChange.dispatch(Event())
    }

    fun applyPendingSubscriptionChange() {
        isSubscriptionChangePending = false
    }
}
