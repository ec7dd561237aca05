package yo.lib.mp.model.ad

/**
 * The app's ad settings: which network serves the ads.
 */
class AdModel {
    var toUseMyTargetNetwork = false
}
