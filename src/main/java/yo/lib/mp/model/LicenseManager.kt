package yo.lib.mp.model

import rs.lib.mp.event.Signal
import java.util.Locale

/**
 * What the user may use. While payments cannot be made in Russia, the server may open the app for
 * people there ([canUnlockForPeople]).
 */
class LicenseManager(private val remoteConfig: RemoteConfig) {
    var billingModel: BillingModel? = null
    val onChange = Signal<Any?>()

    val isRussianNotEmigrantUser: Boolean
        get() = Locale.getDefault().country == "RU"

    val canUnlockForPeople: Boolean
        get() = remoteConfig.getBoolean("unlock_for_people") && isRussianNotEmigrantUser
}
