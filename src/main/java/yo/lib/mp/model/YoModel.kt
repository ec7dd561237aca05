/*
 * Holds one instance of each part of the shared model. They are created in the listed order, so
 * the license manager is wired to this billing model as it is built. The store and the billing
 * controller are set from outside.
 */
package yo.lib.mp.model

import yo.lib.mp.model.ad.AdModel
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.GeneralSettings

/**
 * The app's shared model.
 */
object YoModel {
    var store = Store.GOOGLE
    val remoteConfig = RemoteConfig()
    val billingModel = BillingModel()
    val licenseManager = LicenseManager(remoteConfig).also { it.billingModel = billingModel }
    var billingController: BillingController? = null
    val ad = AdModel()
    val locationManager = LocationManager()

    /**
     * Throws IllegalStateException until billingController has been set.
     */
    fun requireBillingController(): BillingController = checkNotNull(billingController) { "No billing controller" }

    /**
     * Returns a new AsyncAccess on each call; all of them wait on the same AppState.
     */
    fun buildAsyncAccess(): AsyncAccess = AsyncAccess()

    /**
     * The alarm clock screen is part of the app.
     */
    const val isAlarmClockSupported = true

    /**
     * The server's root domain: the user's choice, or by region.
     */
    val rootDomain: String
        get() = GeneralSettings.getUserRootDomain()
            ?: if (licenseManager.isRussianNotEmigrantUser) "server-ru.example" else "server.example"

    /**
     * Whether this build may show ads at all.
     */
    fun isAdsAvailable(): Boolean = remoteConfig.getBoolean("ads_available")
}
