/*
 * Holds a built AdMob request behind the AdRequestHolder interface.
 */
package app.ads

import com.google.android.gms.ads.AdRequest
import adapi.AdRequestHolder

class AdRequestWrapper(private val adRequest: AdRequest) : AdRequestHolder {
    override fun getAdRequest() = adRequest
}
