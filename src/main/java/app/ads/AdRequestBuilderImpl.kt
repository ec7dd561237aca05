/*
 * Builds AdMob requests through one shared AdRequest.Builder. Extras added before build() end up
 * in the request, which build() returns wrapped in an AdRequestWrapper.
 */
package app.ads

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import adapi.AdRequestBuilder
import adapi.AdRequestHolder
import geo.Location

class AdRequestBuilderImpl : AdRequestBuilder {
    private val requestBuilder = AdRequest.Builder()

    override fun setLocation(location: Location) {
        // nop
    }

    override fun addNonPersonalizedExtras() {
        val bundle = Bundle()
        // Setting npa to 1 asks AdMob for non-personalized ads.
        bundle.putString("npa", "1")
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
    }

    override fun build(): AdRequestHolder {
        val request = requestBuilder.build()
        return AdRequestWrapper(request)
    }

}
