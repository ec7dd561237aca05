/*
 * Holds what one plan card shows (texts, prices and the store's details) for a billing period.
 * Every field but the period is mutable and starts empty or null.
 */
package subscriptions

import billing2.SkuDetailsItem
import java.text.DateFormat
import java.util.Calendar

/**
 * A plan the user may pick. The one the user already holds ([isCurrent]) cannot be picked.
 */
class SubscriptionVariant(val period: BillingPeriod) {
    var title: String? = null
    var subtitle: String? = null
    var price = ""
    var oldPrice = ""
    var description: String? = null
    var isCurrent = false
    var skuDetails: SkuDetailsItem? = null

    val isSelectable: Boolean
        get() = !isCurrent

    /**
     * The date a subscription bought today renews on.
     */
    val renewDate: String
        get() {
            val calendar = Calendar.getInstance()
            // YEAR and LIFETIME both add a year. Calendar clamps the day, so 31 January plus one
            // month gives the last day of February.
            if (period == BillingPeriod.MONTH) calendar.add(Calendar.MONTH, 1) else calendar.add(Calendar.YEAR, 1)
            // Medium date style in the default locale.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.time)
        }

    override fun toString(): String = "SubscriptionVariant($period, price=$price)"
}
