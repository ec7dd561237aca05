/*
 * Sets what a store's billing back end offers: cached product details and purchases, starting and
 * consuming purchases, a subscription page URL per product, a product query returned as a
 * ManagedTask, test mode, activity intent hooks, and the onPurchaseChange signal.
 */
package billinghost

import android.content.Intent
import androidx.activity.ComponentActivity
import billing2.Purchase2
import billing2.SkuDetailsItem
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.ManagedTask

/**
 * A store's billing back end.
 */
interface BillingHost {
    val onPurchaseChange: Signal<Event>

    fun getSkuDetails(): MutableList<SkuDetailsItem>
    fun getPurchases(): MutableList<Purchase2>
    fun setTestMode(value: Boolean)
    fun launchPurchase(activity: ComponentActivity, requestCode: Int, skuId: String, oldSkuId: String?, billingType: String)
    fun consumePurchase(skuId: String)
    fun getSubscriptionPageUrl(skuId: String): String
    fun querySkuDetailsAsync(refresh: Boolean, subSkus: ArrayList<String>): ManagedTask
    fun onActivityCreated(intent: Intent?)
    fun onNewIntent(intent: Intent)
}
