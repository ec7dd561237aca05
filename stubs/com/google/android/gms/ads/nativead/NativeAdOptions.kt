// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls. Loads
// complete on the main looper with a plain ad built from the request; no network.
package com.google.android.gms.ads.nativead

class NativeAdOptions private constructor() {
    class Builder {
        /**
         * Both setters drop their value. The SDK's builder keeps it in the built options.
         */
        fun setRequestCustomMuteThisAd(value: Boolean): Builder = this

        fun setAdChoicesPlacement(placement: Int): Builder = this

        fun build(): NativeAdOptions = NativeAdOptions()
    }

    companion object {
        const val ADCHOICES_TOP_RIGHT = 1
    }
}
