/*
 * Adapts an AdMob AdLoader to the AdLoaderHandle interface, unwrapping the holder's request to an
 * AdRequest and reporting the loader's busy state.
 */
package app.ads

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import adapi.AdLoaderHandle
import adapi.AdRequestHolder

class AdLoaderWrapper(private val adLoader: AdLoader) : AdLoaderHandle {
    override fun load(request: AdRequestHolder) {
        adLoader.loadAd(request.getAdRequest() as AdRequest)
    }

    override fun isLoading(): Boolean {
        return adLoader.isLoading
    }
}
