/*
 * Wraps the Play Billing client behind BillingHost: it connects lazily, queries owned purchases,
 * verifies and acknowledges them, loads SKU details and launches purchase flows. setTestMode
 * starts the purchase chain. The in-app query listener starts a subscription query when
 * subscriptions are supported, or else processes the inventory directly. Both paths end in
 * onPurchasesUpdated, which fills verifiedPurchases and dispatches onPurchaseChange. Shared lists
 * are changed on the main thread through posts to TaskDispatcher.mainThread().
 */
package billing

import android.content.Intent
import android.util.Log
import androidx.activity.ComponentActivity
import billing2.Purchase2
import billing2.SkuDetailsItem
import billing2.PurchaseService
import billinghost.BillingHost
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import core.AppContextHolder
import core.TaskDispatcher
import i18n.StringResources
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.ManagedTask
import reporting.ErrorReporter
import java.io.IOException

class GoogleBillingManager : PurchasesUpdatedListener, BillingHost {
    /**
     * True from the first startConnection until onBillingSetupFinished, so callers that arrive
     * during setup only queue a callback and do not start a second connection.
     */
    private var connecting = false
    private val updateEvents = Signal<Event>()

    /**
     * Callbacks waiting for the current setup attempt. Each gets the same response code once setup
     * finishes.
     */
    private var connectionCallbacks = ArrayList<SetupCallback?>()

    /**
     * Holds Purchase2 entries only for purchases whose signature verified and whose state is
     * PURCHASED; getPurchases returns this list itself.
     */
    private val verifiedPurchases = mutableListOf<Purchase2>()
    /**
     * Holds at most one entry per SKU id, because updateSkuDetails replaces matching entries in
     * place instead of appending duplicates.
     */
    private val skuDetailsList = mutableListOf<SkuDetailsItem>()


    /**
     * Stays -1 until the first setup attempt reports a result.
     */
    private var lastResponseCode = -1
    private val stateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {

            lastResponseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            connecting = false
            Log.d(LOG_TAG, "Setup finished. Response code: $lastResponseCode, debugMessage: $debugMessage")
            // Only the callbacks registered before this point are notified
            val size = connectionCallbacks.size
            // connect only adds non-null callbacks, so checkNotNull passes here; a null entry
            // would throw IllegalStateException.
            for (i in 0 until size) {
                checkNotNull(connectionCallbacks[i]).onResult(lastResponseCode)
            }
            // A fresh list is assigned so the next setup attempt starts with an empty queue.
            connectionCallbacks = ArrayList<SetupCallback?>()
        }

        override fun onBillingServiceDisconnected() {
        }
    }

    init {
        Log.d(LOG_TAG, "Creating Billing client.")
    }

    /**
     * The BillingClient, provided by the Billing Library once a listener has been set for onPurchasesUpdated
     */
    private val billingClient = BillingClient.newBuilder(AppContextHolder.getContext())
        .enablePendingPurchases()
        .setListener(this).build()

    /**
     * Set once, when the manager is built, and only used to log and report elapsed query time.
     */
    private var queryStartTime: Long = TaskDispatcher.currentTimeMillis()
    fun getQueryStartTime(): Long {
        return queryStartTime
    }

    /**
     * Raw Purchase objects from the in-app and subscription queries; this class only ever appends
     * to it.
     */
    private val nativePurchases = mutableListOf<Purchase>()
    fun getNativePurchases(): MutableList<Purchase> {
        return nativePurchases
    }

    private val inAppQueryListener: PurchasesResponseListener = PurchasesResponseListener { billingResult, list ->
        Log.i(LOG_TAG, "Querying purchases elapsed time: " + (TaskDispatcher.currentTimeMillis() - queryStartTime) + "ms")
        // The returned purchases are appended even when the response code is an error, before that
        // code is checked.
        TaskDispatcher.mainThread().post {
            nativePurchases.addAll(list)
        }

        // On an error the chain stops here: no subscription query runs and onPurchaseChange is not
        // dispatched.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return@PurchasesResponseListener
        }

        // Either branch ends by running the accumulated nativePurchases through onPurchasesUpdated
        // on the main thread.
        if (isSubscriptionsSupported()) {
            billingClient.queryPurchasesAsync("subs", subsQueryListener)
        } else {
            TaskDispatcher.mainThread().post {
                handleInventoryResult(this, billingResult)
            }
        }
    }

    private val subsQueryListener = PurchasesResponseListener { billingResult, list ->
        handleSubscriptionsResult(this, billingResult, list)
    }

    /**
     * If the client is already ready, the callback gets OK at once, on the caller's thread.
     * Otherwise it is queued. For example, two SkuDetailsTasks started during setup give one
     * startConnection and both get the same code.
     */
    private fun connect(callback: SetupCallback) {
        Log.d(LOG_TAG, "Starting setup.")
        if (billingClient.isReady) {
            callback.onResult(BillingClient.BillingResponseCode.OK)
            return
        }
        connectionCallbacks.add(callback)
        if (connecting) return
        connecting = true
        billingClient.startConnection(stateListener)
    }

    /**
     * Clearing first makes verifiedPurchases reflect exactly the verified purchases in the whole
     * nativePurchases list.
     */
    private fun processInventory(result: BillingResult) {
        Log.d(LOG_TAG, "Query inventory was successful.")

        verifiedPurchases.clear()
        onPurchasesUpdated(result, nativePurchases)
    }

    /**
     * The runnable runs only when setup returns OK; on any other code RunnableSetupCallback drops
     * it without a report.
     */
    private fun runWhenConnected(runnable: Runnable) {
        if (billingClient.isReady) {
            runnable.run()
            return
        }
        connect(RunnableSetupCallback(runnable))
    }

    /**
     * Connects and, only on an OK setup result, starts the in-app purchase query, which may chain
     * into the subscription query.
     */
    override fun setTestMode(value: Boolean) {
        connect(object : SetupCallback {
            override fun onResult(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    queryInAppPurchases()
                }
            }
        })
    }

    /**
     * Defers the flow until the client is connected; the private overload looks up details already
     * loaded for skuId.
     */
    override fun launchPurchase(activity: ComponentActivity, requestCode: Int, skuId: String, oldSkuId: String?, billingType: String) {
        runWhenConnected { launchPurchase(skuId, oldSkuId, activity) }
    }

    override fun consumePurchase(skuId: String) {
    }

    override fun getSubscriptionPageUrl(skuId: String): String {
        return "https://play.google.com/store/account/subscriptions?sku=$skuId&package=com.google.firebase"
    }

    /**
     * Always queries the SUBS type. The task connects in doStart and merges the results into
     * skuDetailsList.
     */
    override fun querySkuDetailsAsync(refresh: Boolean, subSkus: ArrayList<String>): ManagedTask {
        return SkuDetailsTask(this, BillingClient.SkuType.SUBS, subSkus)
    }

    override val onPurchaseChange: Signal<Event>
        get() = updateEvents

    /**
     * Returns the backing list itself, so changes made by the caller change this manager's state.
     */
    override fun getSkuDetails(): MutableList<SkuDetailsItem> {
        return this.skuDetailsList
    }

    override fun getPurchases(): MutableList<Purchase2> {
        return this.verifiedPurchases
    }

    override fun onActivityCreated(intent: Intent?) {
    }

    override fun onNewIntent(intent: Intent) {
    }

    /**
     * Reached both from the billing library, as the listener set on the client, and from the two
     * inventory paths. A non-OK code returns early, with no dispatch and no change to
     * verifiedPurchases.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user canceling the purchase flow.
                Log.i(LOG_TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")
            } else {
                // Handle any other error codes.
                Log.w(LOG_TAG, "onPurchasesUpdated() got unknown resultCode: " + result.responseCode)
            }
            return
        }

        // A null list skips the loop but still falls through to the dispatch below.
        if (purchases != null) { // Keep only verified, purchased items
            for (i in purchases.indices) {
                val purchase = purchases[i]
                val originalJson = purchase.originalJson
                val signature = purchase.signature
                // A purchase whose signature fails is reported with its first SKU and order id,
                // and is never added.
                if (!verifySignature(originalJson, signature)) {
                    Log.i(LOG_TAG, "Got a nativePurchase: $purchase; but signature is bad. Skipped.")
                    ErrorReporter.run {
                        putValue("sku", purchase.skus[0])
                        putValue("orderId", purchase.orderId)
                        report(SecurityException("Signature is bad"))
                    }
                    continue
                }
                Log.d(LOG_TAG, "Got a verified purchase: $purchase")
                // Purchases in any other state, such as pending, are skipped without being added
                // or acknowledged.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }
                if (!purchase.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()
                    // Acknowledgement runs asynchronously; the purchase is added below without
                    // waiting for its result.
                    billingClient.acknowledgePurchase(params) { billingResult ->
                        onAcknowledged(billingResult)
                    }
                }
                // This appends to the list; only processInventory clears it first.
                verifiedPurchases.add(Purchase2(originalJson, signature))
            }
        }
        // Dispatched even when no purchase was added, so listeners are told after every OK update.
        onPurchaseChange.dispatch(null)
    }

    /**
     * Treats any response other than OK as unsupported, and logs the code.
     */
    fun isSubscriptionsSupported(): Boolean {
        val featureResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val responseCode = featureResult.responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(LOG_TAG, "areSubscriptionsSupported() got an error response: $responseCode")
        }
        return responseCode == BillingClient.BillingResponseCode.OK
    }

    private fun queryInAppPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, inAppQueryListener)
    }

    /**
     * Throws a RuntimeException instead of verifying when the key constant contains the checked
     * marker. An IOException from the verifier yields false, while other exceptions propagate.
     */
    private fun verifySignature(signedData: String, signature: String): Boolean {
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY")
        }
        var verified = false
        try {
            verified = PurchaseSignatureVerifier.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature)
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Got an exception trying to validate a purchase: $e")
        }
        return verified
    }

    /**
     * Merges by SKU id: with [a, b] stored and details for b and c received, the list becomes [a,
     * new b, c]. A null list changes nothing.
     */
    private fun updateSkuDetails(skuDetailsList: List<SkuDetails>?) {
        if (skuDetailsList == null) return
        for (skuDetails in skuDetailsList) {
            val item: SkuDetailsItem = GoogleSkuDetails(skuDetails)
            val skuId = item.sku
            val i = PurchaseService.indexOfSku(getSkuDetails(), skuId)
            if (i != -1) {
                getSkuDetails()[i] = item
            } else {
                getSkuDetails().add(item)
            }
        }
    }

    private fun launchPurchase(skuId: String, oldSkuId: String?, activity: ComponentActivity) {
        Log.d(LOG_TAG, "Launching in-app purchase flow. Replace old SKU? ")
        // A SKU not loaded by a prior SkuDetailsTask makes this throw IllegalStateException after
        // recording the id and the current list.
        val i = PurchaseService.indexOfSku(getSkuDetails(), skuId)
        if (i == -1) {
            ErrorReporter.run {
                putValue("skuId", skuId)
                putValue("mySkuDetailsList", getSkuDetails().toString())
                throw IllegalStateException("skuId not found in mySkuDetailsList")
            }
        }
        val item = getSkuDetails()[i]
        // The cast holds because updateSkuDetails only stores GoogleSkuDetails items.
        val details = (item as GoogleSkuDetails).details
        val flowParamsBuilder = BillingFlowParams.newBuilder().setSkuDetails(details)
        // When oldSkuId is given, the flow replaces that subscription, charging the prorated price
        // immediately.
        if (oldSkuId != null) flowParamsBuilder.setSubscriptionUpdateParams(
            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldSkuPurchaseToken(oldSkuId)
                .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE)
                .build()
        )
        val flowParams = flowParamsBuilder.build()
        val result = billingClient.launchBillingFlow(activity, flowParams)
        val errorCode = result.responseCode
        // A failed launch is only reported, not thrown; ITEM_ALREADY_OWNED also gets a cause
        // value.
        if (errorCode != BillingClient.BillingResponseCode.OK) {
            ErrorReporter.run {
                putValue("responseCode", errorCode)
                if (errorCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) putValue("cause", "item already owned")
                report(IllegalStateException("launchBillingFlow failed"))
            }
        }
    }

    /**
     * Receives the BillingResponseCode from setup: OK when the client was ready, or the setup
     * result otherwise.
     */
    interface SetupCallback {
        fun onResult(responseCode: Int)
    }

    private class RunnableSetupCallback(private val runnable: Runnable) : SetupCallback {
        override fun onResult(responseCode: Int) {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                runnable.run()
            }
        }
    }

    /**
     * Lifecycle: doStart connects, the callback starts the SKU query, and onSkuDetailsResult
     * finishes on the main thread with done or errorFinish. Cancellation is checked before the
     * query and again before the result is applied.
     */
    private class SkuDetailsTask(
        private val manager: GoogleBillingManager,
        private val itemType: String,
        private val skuList: List<String>,
    ) : ManagedTask() {

        private var skuDetails: List<SkuDetails>? = null
        private var responseCode = 0

        private val callback: SetupCallback = object : SetupCallback {
            override fun onResult(responseCode: Int) {
                // A cancelled task returns without calling errorFinish or done.
                if (isCancelled) return
                // A failed setup ends the task with a noConnection error that carries the response
                // code in its details.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    val error = RsError("noConnection", StringResources.get("No connection"))
                    error.setDetails("responseCode=$responseCode, connection error")
                    errorFinish(error)
                    return
                }
                querySkuDetails()
            }
        }

        private fun querySkuDetails() {
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(this.skuList).setType(this.itemType)
            manager.billingClient.querySkuDetailsAsync(params.build(), SkuDetailsResponseListener { billingResult, skuDetailsList ->
                onSkuDetailsResult(
                    this@SkuDetailsTask,
                    billingResult,
                    skuDetailsList
                )
            })
        }

        override fun doStart() {
            this.manager.connect(this.callback)
        }

        companion object {
            private fun onSkuDetailsResult(task: SkuDetailsTask, billingResult: BillingResult, skuDetails: List<SkuDetails>?) {
                // The result is handled on the main thread, so skuDetailsList is changed and the
                // task finishes there.
                TaskDispatcher.mainThread().post {
                    val responseCode = billingResult.responseCode
                    if (task.isCancelled) {
                        return@post
                    }
                    task.responseCode = responseCode
                    task.skuDetails = skuDetails
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        val error = RsError("error", StringResources.get("error"))
                        error.setDetails("responseCode=$responseCode")
                        task.errorFinish(error)
                        return@post
                    }
                    // skuDetailsList is updated before done(), so listeners that react to
                    // completion see the new details.
                    task.manager.updateSkuDetails(skuDetails)
                    task.done()
                }
            }
        }
    }

    companion object {
        private const val BASE_64_ENCODED_PUBLIC_KEY = "BASE64_PUBLIC_KEY_PLACEHOLDER"
        private const val LOG_TAG = "GoogleBillingManager"

        private fun onAcknowledged(billingResult: BillingResult) {
            // The acknowledgement result is not used
        }

        /**
         * An OK result appends the subscriptions and passes the whole accumulated list, in-app
         * purchases included, to onPurchasesUpdated. SERVICE_DISCONNECTED is ignored without a
         * report; other codes are reported with the time elapsed since queryStartTime.
         */
        private fun handleSubscriptionsResult(manager: GoogleBillingManager, billingResult: BillingResult, list: List<Purchase>) {
            Log.i(LOG_TAG, "Querying subscriptions result code: " + billingResult.responseCode)
            val errorCode = billingResult.responseCode
            if (errorCode == BillingClient.BillingResponseCode.OK) {
                TaskDispatcher.mainThread().post {
                    manager.nativePurchases.addAll(list)
                    manager.onPurchasesUpdated(billingResult, manager.nativePurchases)
                }
            } else if (billingResult.responseCode != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) { // ignoring
                Log.e(LOG_TAG, "Got an error response trying to query subscription purchases")
                ErrorReporter.run {
                    putValue("responseCode", billingResult.responseCode)
                    putValue("Purchases and subscriptions elapsed time", (TaskDispatcher.currentTimeMillis() - manager.queryStartTime).toString() + "ms")
                    report(RuntimeException("Got an error response trying to query subscription purchases"))
                }
            }
        }

        /**
         * Used when subscriptions are unsupported, so only the in-app purchases are processed.
         */
        fun handleInventoryResult(manager: GoogleBillingManager, billingResult: BillingResult) {
            manager.processInventory(billingResult)
        }
    }
}
