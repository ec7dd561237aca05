/*
 * Formats store prices held in micros (millionths of a currency unit): a yearly price as its
 * monthly share, and the saving a yearly plan gives over paying monthly.
 */
package subscriptions

import billing2.SkuDetailsItem
import i18n.StringResources
import java.text.NumberFormat
import java.util.Currency
import kotlin.math.roundToInt

object PriceFormatter {
    /**
     * A year's price per month, in the item's currency: 12 000 000 000 micros give "1,000.00".
     */
    fun formatPrice(item: SkuDetailsItem, yearPriceMicros: Long): String {
        // Integer division by 12 comes first and drops any remainder micros; 12 000 000 000 / 12 =
        // 1 000 000 000, then / 1 000 000.0 = 1000.0.
        val perMonth = yearPriceMicros / 12 / 1_000_000.0
        // Currency.getInstance throws for a code that is not an ISO 4217 code, and for null, so
        // such codes fall to the plain-number branch.
        val currency = try {
            Currency.getInstance(item.currencyCode)
        } catch (e: Exception) {
            null
        }
        if (currency == null) {
            // Uses the default locale with exactly two decimals and appends the raw code: 1000.0
            // with code XYZ gives "1,000.00 XYZ" in an English locale.
            val format = NumberFormat.getNumberInstance()
            format.minimumFractionDigits = 2
            format.maximumFractionDigits = 2
            return format.format(perMonth) + (item.currencyCode?.let { " $it" } ?: "")
        }
        val format = NumberFormat.getCurrencyInstance()
        format.currency = currency
        return format.format(perMonth)
    }

    /**
     * What a year saves against twelve months: "Save 17%".
     */
    fun formatSavings(monthPriceMicros: Long, yearPriceMicros: Long): String {
        // Example: a month of 2 000 000 micros and a year of 20 000 000 give 1 - 20/24 = 0.1667;
        // times 100, that rounds to 17.
        val percent = ((1 - yearPriceMicros / (12.0 * monthPriceMicros)) * 100).roundToInt()
        return StringResources.format("Save {0}%", percent)
    }
}
