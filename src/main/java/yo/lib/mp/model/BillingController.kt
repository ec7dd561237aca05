/*
 * Subscribes to the service's purchase changes when it is built and each time pushes the service's
 * whole purchase list into the model. It also starts a store query for the monthly and yearly
 * skus, and opens the store's management page for a purchase.
 */
package yo.lib.mp.model

import android.content.Intent
import android.net.Uri
import billing2.Purchase2
import billing2.PurchaseService
import core.AppContextHolder
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.ManagedTask

/**
 * Joins the store's billing [service] to the [model]: each purchase update of the service reaches
 * the model.
 */
class BillingController(val service: PurchaseService, val model: BillingModel) {
    /**
     * Reads service.purchases again rather than the event, so the model always gets the full
     * current list.
     */
    private val onPurchaseChange = EventListener<rs.lib.mp.event.Event> { model.updatePurchases(service.purchases) }

    init {
        service.onPurchaseChange.add(onPurchaseChange)
    }

    /**
     * Loads the details of the subscriptions on sale; [isUiAllowed] lets the store ask the user.
     */
    fun createSkuDetailsTask(isUiAllowed: Boolean): ManagedTask {
        // The lifetime sku is not part of this query.
        val skus = arrayListOf<String?>(model.monthlySku, model.yearlySku)
        // Throws IllegalStateException if the service returns no task.
        return checkNotNull(service.querySkuDetailsAsync(isUiAllowed, skus))
    }

    /**
     * Opens the store's page where the subscription is managed.
     */
    fun openSubscriptionPage(purchase: Purchase2) {
        // Throws IllegalStateException if the service has no page URL for this sku.
        val url = checkNotNull(service.getSubscriptionPageUrl(purchase.sku))
        // The new-task flag is needed because the app context is not an activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getContext().startActivity(intent)
    }
}
