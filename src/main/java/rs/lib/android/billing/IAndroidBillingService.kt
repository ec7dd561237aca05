/*
 * Lists the billing entry points that take Android objects: incoming intents, activity results and
 * starting a purchase from an activity.
 */
package rs.lib.android.billing

import android.content.Intent
import androidx.activity.ComponentActivity

/**
 * The billing service's calls that need an Android screen.
 */
interface IAndroidBillingService {
    fun handleIntent(intent: Intent)
    fun handleActivityResult(intent: Intent?)
    fun launchPurchaseFlow(activity: ComponentActivity, requestCode: Int, sku: String, oldSku: String?, skuType: String)
}
