/*
 * Loads a rewarded ad with a load listener, then shows it on an activity with a show callback.
 */
package adlib

import adapi.AdRequestHolder
import adapi.RewardedAdCallback
import adapi.RewardedAdLoadListener
import android.app.Activity

interface RewardedAdHost {
    fun isLoaded(): Boolean
    fun load(request: AdRequestHolder, callback: RewardedAdLoadListener)
    fun show(activity: Activity, callback: RewardedAdCallback)
}
