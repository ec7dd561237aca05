/*
 * Gives each native ad asset its layout view id; both groups of names point at the same ids, so
 * one layout serves either set.
 */
package adlayout

import yo.app.R

/**
 * The asset view ids of the native ad layouts: AdMob's names, then myTarget's for the same views.
 */
object ViewIds {
    val advertiser = R.id.ad_advertiser
    val media = R.id.ad_media
    val price = R.id.ad_price
    val starRating = R.id.ad_rating
    val icon = R.id.ad_icon
    val callToAction = R.id.ad_call_to_action
    val body = R.id.ad_body
    val headline = R.id.ad_title
    val attribution = R.id.ad_badge

    val VIEW_ADS_FOOTER_SPONSORED = R.id.ad_badge
    val VIEW_ADS_RATING_BAR = R.id.ad_rating
    val VIEW_ADS_CTA = R.id.ad_call_to_action
    /**
     * The review count appears only in the second group.
     */
    val VIEW_ADS_VOTES = R.id.ad_reviews
    val VIEW_ADS_DESCRIPTION = R.id.ad_body
    val VIEW_ADS_TITLE = R.id.ad_title
    val VIEW_ADS_ICON = R.id.ad_icon
}
