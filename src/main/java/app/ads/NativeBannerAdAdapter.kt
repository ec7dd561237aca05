/*
 * Wraps an f_2 as NativeBannerAdData without adding any members.
 */
package app.ads

import adcore.NativeBannerAdData
import j1.f_2

class NativeBannerAdAdapter(private val nativeAd: f_2) : NativeBannerAdData
