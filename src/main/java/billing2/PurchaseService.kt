/*
 * Declares what a store billing backend exposes: SKU details, current purchases, a change signal
 * and query or consume calls. It also has a helper that finds a SKU's position in a details list.
 */
package billing2

import java.util.ArrayList

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.ManagedTask

interface PurchaseService {
    val skuDetails: List<SkuDetailsItem>
    val purchases: List<Purchase2>
    val onPurchaseChange: Signal<Event>

    fun setTestMode(test: Boolean)
    fun getSubscriptionPageUrl(skuId: String?): String?
    fun querySkuDetailsAsync(isUiAllowed: Boolean, skus: ArrayList<String?>?): ManagedTask?
    fun consumePurchase(skuId: String?)

    companion object SkuIndexer {
        fun indexOfSku(list: List<SkuDetailsItem>, sku: String): Int {
            var i = 0
            for (item in list) {
                // Returns the index of the first match, or -1 when there is none.
                if (sku == item.sku) return i
                i++
            }
            return -1
        }
    }
}
