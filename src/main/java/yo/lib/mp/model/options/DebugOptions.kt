/*
 * A plain in-memory switch that starts off on every process start.
 */
package yo.lib.mp.model.options

/**
 * Switches for trying the app; all off in the shipped app.
 */
object DebugOptions {
    var isSplashAdsDisabled = false
}
