/*
 * Loads and shows one app-open ad: load reports success or a code through its callback, and show
 * reports opening, failure or closing.
 */
package adlib

import adapi.AdRequestHolder
import android.app.Activity

interface AppOpenAdHost {
    fun isLoaded(): Boolean
    fun setAdUnitId(id: String)
    fun load(request: AdRequestHolder, callback: AppOpenAdLoadCallback)
    fun show(activity: Activity, callback: AppOpenAdShowCallback)

    interface AppOpenAdLoadCallback {
        fun onAdLoaded()
        fun onAdFailedToLoad(errorCode: Int)
    }

    interface AppOpenAdShowCallback {
        fun onAdOpened()
        fun onFailedToShow(errorCode: Int)
        fun onAdClosed()
    }
}
