/*
 * Adapts the billing library's SkuDetails to the app's SkuDetailsItem, answering every getter
 * straight from the wrapped details with no caching or conversion.
 */
package billing

import billing2.SkuDetailsItem
import com.android.billingclient.api.SkuDetails

/**
 * Play's product details as the app reads them.
 */
class GoogleSkuDetails(val details: SkuDetails) : SkuDetailsItem {
    override fun getSku(): String = details.sku

    override fun getFormattedPrice(): String = details.price

    /**
     * Micros are millionths of the currency unit, so a price of 4.99 reads as 4990000.
     */
    override fun getPriceMicros(): Long = details.priceAmountMicros

    override fun getIntroPrice(): String = details.introductoryPrice

    override fun getIntroPriceMicros(): Long = details.introductoryPriceAmountMicros

    override fun getCurrencyCode(): String = details.priceCurrencyCode

    override fun toString(): String = details.toString()
}
