// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

/**
 * Runs a load on the main looper: an empty unit id fails with ERROR_CODE_INVALID_REQUEST, any other
 * gets [onLoaded].
 */
internal object AdLoads {
    fun load(unitId: String, onFailed: (LoadAdError) -> Unit, onLoaded: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (unitId.isEmpty()) {
                onFailed(LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad unit id", "com.google.android.gms.ads"))
            } else {
                onLoaded()
            }
        }
    }

    /**
     * Shows a full-screen ad that the user closes at once.
     */
    fun show(callback: FullScreenContentCallback?, onShown: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            callback?.onAdShowedFullScreenContent()
            callback?.onAdImpression()
            onShown()
            callback?.onAdDismissedFullScreenContent()
        }
    }

    fun headline(request: AdRequest): String = if (request.isNonPersonalized) "Test ad (non-personalized)" else "Test ad"
}
