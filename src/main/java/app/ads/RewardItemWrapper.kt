/*
 * Wraps a Google RewardItem in a private field so it can be passed around as a RewardItemHolder.
 */
package app.ads

import advertising.RewardItemHolder
import com.google.android.gms.ads.rewarded.RewardItem

internal class RewardItemWrapper(private val native: RewardItem) : RewardItemHolder
