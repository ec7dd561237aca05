package app.ads

import advertising.RewardItemHolder

/**
 * Holds a myTarget reward behind the app's RewardItemHolder type.
 */
internal class MyTargetRewardWrapper(private val native: j1.f_2) : RewardItemHolder
