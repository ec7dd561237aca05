/*
 * The length of a plan; SubscriptionVariant renews MONTH after one month and every other value
 * after one year.
 */
package subscriptions

enum class BillingPeriod {
    MONTH, YEAR, LIFETIME
}
