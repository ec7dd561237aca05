/*
 * Adapts the purchase-service interfaces onto a BillingHost, passing each call through. Properties
 * read from the host on every access, and null arguments are filtered or ignored before reaching
 * it.
 */
package billing

import android.content.Intent
import androidx.activity.ComponentActivity
import billing2.Purchase2
import billing2.PurchaseService
import billing2.SkuDetailsItem
import billinghost.BillingHost
import rs.lib.android.billing.IAndroidBillingService
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.ManagedTask

/**
 * The app's billing service: hands each call to the store's back end.
 */
class BillingService(private val host: BillingHost) : PurchaseService, IAndroidBillingService {
    override val skuDetails: List<SkuDetailsItem>
        get() = host.getSkuDetails()
    override val purchases: List<Purchase2>
        get() = host.getPurchases()
    override val onPurchaseChange: Signal<Event>
        get() = host.onPurchaseChange

    override fun setTestMode(test: Boolean) {
        host.setTestMode(test)
    }

    /**
     * A null sku gives null without asking the host.
     */
    override fun getSubscriptionPageUrl(skuId: String?): String? = skuId?.let { host.getSubscriptionPageUrl(it) }

    /**
     * A null list becomes empty and null entries drop: [a, null, b] reaches the host as [a, b], in
     * a new list.
     */
    override fun querySkuDetailsAsync(isUiAllowed: Boolean, skus: ArrayList<String?>?): ManagedTask? =
        host.querySkuDetailsAsync(isUiAllowed, ArrayList(skus.orEmpty().filterNotNull()))

    override fun consumePurchase(skuId: String?) {
        // A null sku consumes nothing.
        skuId?.let { host.consumePurchase(it) }
    }

    override fun handleIntent(intent: Intent) {
        // An incoming intent is forwarded as the host's onNewIntent.
        host.onNewIntent(intent)
    }

    /**
     * Play Billing reports a purchase flow through its purchases listener, not an activity result.
     */
    override fun handleActivityResult(intent: Intent?) {
    }

    override fun launchPurchaseFlow(activity: ComponentActivity, requestCode: Int, sku: String, oldSku: String?, skuType: String) {
        host.launchPurchase(activity, requestCode, sku, oldSku, skuType)
    }
}
