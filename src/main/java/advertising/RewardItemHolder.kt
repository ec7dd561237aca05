package advertising

/**
 * The reward a rewarded ad gives, as the network hands it.
 */
interface RewardItemHolder
