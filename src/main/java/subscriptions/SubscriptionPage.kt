package subscriptions

/**
 * One page of the subscription screen's pager.
 */
class SubscriptionPage(val index: Int, val title: String, val description: String)
