/*
 * Holds shared constants for analytics events, at present only the action category.
 */
package common

object AnalyticsEvents {
    const val CATEGORY_ACTION = "action"
}
