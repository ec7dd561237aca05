// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(private val extras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = extras[adapterClass]

    /**
     * True when the AdMob extras ask for non-personalized ads ("npa" = "1").
     */
    internal val isNonPersonalized: Boolean
        get() = extras.values.any { it.getString("npa") == "1" }

    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, bundle: Bundle): Builder {
            extras[adapterClass] = bundle
            return this
        }

        fun build(): AdRequest = AdRequest(HashMap(extras))
    }

    companion object {
        const val ERROR_CODE_INTERNAL_ERROR = 0
        const val ERROR_CODE_INVALID_REQUEST = 1
        const val ERROR_CODE_NETWORK_ERROR = 2
        const val ERROR_CODE_NO_FILL = 3
    }
}
