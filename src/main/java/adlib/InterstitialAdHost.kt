/*
 * Loads and shows an interstitial, reporting events to one listener that may be cleared with null.
 */
package adlib

import adapi.AdEventListener
import adapi.AdRequestHolder
import android.app.Activity

interface InterstitialAdHost {
    fun isLoaded(): Boolean
    fun isLoading(): Boolean
    fun load(request: AdRequestHolder)
    fun show(activity: Activity)
    fun setListener(listener: AdEventListener?)
}
