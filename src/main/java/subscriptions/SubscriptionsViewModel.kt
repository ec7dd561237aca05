/*
 * Drives a subscription purchase screen: it loads sku details through the billing controller,
 * turns them into year, month and lifetime variants with prices, and publishes the result as an
 * immutable ViewState plus one-off Events for the view. The view must call onViewCreated first,
 * since it stores the Arguments that every flag reader uses, subscribes to billing changes and
 * starts the load. The finish callback, the purchase-change listener and the coupon click all lead
 * into loadSubscriptionVariantsFromModel, which rebuilds the variants and publishes through
 * applyViewStateUpdate. skuDetailsTask is the single in-flight load; pausing or disposing cancels
 * it, and onViewDestroyed records the reminder choice.
 */
package subscriptions

import args.Arguments
import billing2.Purchase2
import billing2.SkuDetailsItem
import billing2.SkuType
import core.Log2
import core.TaskDispatcher
import i18n.StringResources
import reporting.ErrorReporter
import rs.lib.mp.RsError
import rs.lib.mp.event.EventChannel
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Event as MpEvent
import rs.lib.mp.event.ObservableState
import rs.lib.mp.task.ManagedTask
import rs.lib.mp.task.TaskEvent
import ui.BaseViewModel
import ui.CouponState
import ui.DialogSpec
import ui.ShowAgainState
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

class SubscriptionsViewModel : BaseViewModel() {
    /**
     * Set by onViewCreated; readMockSkuArg, isSaleMode and isReminderEnabled read it, so calling
     * any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var arguments: Arguments
    /**
     * The in-flight sku details load, or null. startSkuDetailsLoad refuses to start a second one
     * while this is set; the finish callback and cancelSkuDetailsLoad clear it.
     */
    private var skuDetailsTask: ManagedTask? = null

    val viewState = ObservableState(ViewState.createDefault())
    val events = EventChannel<Event>()

    /**
     * Last list built by loadSubscriptionVariantsFromModel, copied into the view state on every
     * applyViewStateUpdate.
     */
    private var variants: List<SubscriptionVariant> = emptyList()

    /**
     * Set only by onVariantSelected; rebuilding the variants does not clear it, so it may still
     * refer to an object from an earlier list. onPurchaseClick requires it to be non-null.
     */
    private var selectedVariant: SubscriptionVariant? = null

    /**
     * Registered on the billing service's purchase changes; rebuilds the variants so their
     * isCurrent flags follow the new purchase list.
     */
    private val serviceListener = EventListener<MpEvent> {
        loadSubscriptionVariantsFromModel()
    }

    /**
     * A subscription change on the billing model closes the screen through the same CloseClick
     * event that the close button posts.
     */
    private val subscriptionChangeListener = EventListener<MpEvent> {
        Log2.debug(TAG, "ViewMode.onSubscriptionChange")
        events.post(Event.CloseClick)
    }

    private val skuDetailsCallback = object : ManagedTask.OnFinishListener {
        override fun onFinish(e: TaskEvent) {
            // Cleared first so that a load started in response to the events below, for example a
            // retry, is not refused as a duplicate.
            skuDetailsTask = null
            val t = e.task
            Log2.debug(TAG, "onRequestSkuDetailsFinish():" + " error=" + t.error)
            // Republishes the state, which also rebuilds the buttons, before any outcome is
            // handled.
            applyViewStateUpdate { it.showLoader = false }
            t.onFinishCallback = null
            if (t.isCancelled) return
            // With the mock argument a finished load counts as success whatever its error, because
            // prices then come from createMockVariants.
            if (readMockSkuArg()) {
                onSkuDetailsLoaded()
                return
            }
            val error = t.error
            if (error != null) {
                // Falls back to the localized Error text when the error has no user message; the
                // error details go in as the internal message, next to the Retry label and the
                // error itself.
                val message = error.userMessage ?: StringResources.get("Error")
                events.post(
                    Event.ShowError(
                        message,
                        StringResources.get("Retry"),
                        StringResources.get("Error"),
                        error.details,
                        error
                    )
                )
                return
            }
            onSkuDetailsLoaded()
        }
    }

    fun onViewCreated(bundle: Arguments) {
        this.arguments = bundle
        Log2.debug(TAG, "onViewCreated: mockSku=${readMockSkuArg()}, sale=${isSaleMode()}")
        subscribeToChanges()
        // UI allowed and no force, so this does nothing if a load is already in flight.
        startSkuDetailsLoad(true, false)
    }

    fun onViewDestroyed() {
        Log2.debug(TAG, "onViewDestroyed")
        unsubscribeFromChanges()
        val showAgain = viewState.value.showAgain
        // The reminder is scheduled only when the box is both checked and available, and
        // availability needs sale mode plus the reminder argument; in every other case the next
        // offer count is set to -1.
        if (showAgain.isChecked && showAgain.isAvailable) {
            GeneralOptions.scheduleNextLaunchOffer("sale", 2)
        } else {
            GeneralOptions.setNextOfferLaunchCount("sale", -1L)
        }
    }

    override fun onDispose() {
        Log2.debug(TAG, "onDispose")
        unsubscribeFromChanges()
        // Detaches the finish callback before cancelling, so no state update arrives after
        // viewState and events are disposed below.
        cancelSkuDetailsLoad()
        viewState.dispose()
        events.dispose()
    }

    private fun onBuyYear() {
        Log2.log("onBuyYear()")
        // Both subscription buys go through startPurchase, which refuses the sku of the current
        // auto-renewing purchase.
        startPurchase(YoModel.requireBillingController().model.yearlySku, SkuType.SUBS)
    }

    private fun onBuyMonth() {
        Log2.log("onBuyMonth()")
        startPurchase(YoModel.requireBillingController().model.monthlySku, SkuType.SUBS)
    }

    private fun onBuyLifetime() {
        Log2.log("onBuyLifetime()")
        val billingController = YoModel.requireBillingController()
        val model = billingController.model
        val purchase = model.purchase
        // An auto-renewing purchase blocks the lifetime buy, and the dialog asks the user to
        // cancel it first.
        if (purchase != null && purchase.autoRenewing) {
            showAlreadySubscribedDialog(purchase)
            return
        }
        // Only on Store.RUSTORE is the lifetime sku bought here as an in-app product; on other
        // stores the view handles LifetimePurchase itself.
        if (YoModel.store == Store.RUSTORE) {
            startPurchase(model.lifetimeSku, SkuType.INAPP)
        } else {
            events.post(Event.LifetimePurchase)
        }
    }

    private fun showAlreadySubscribedDialog(purchase: Purchase2) {
        val dialogSpec = DialogSpec().apply {
            title = StringResources.get("YoWindow Weather")
            message =
                StringResources.get("You have an active subscription. Please cancel the subscription before buying the Lifetime license.")
            positiveButton = StringResources.get("OK")
        }
        val billingController = YoModel.requireBillingController()
        // The stop action is offered only when the service knows a subscription page for the
        // purchased sku.
        if (billingController.service.getSubscriptionPageUrl(purchase.sku) != null) {
            dialogSpec.actionButton = StringResources.get("Stop subscription")
            dialogSpec.stopAction = { billingController.openSubscriptionPage(purchase) }
        }
        events.post(Event.BuyLifetimeWhileSubscribedDialog(dialogSpec))
    }

    /**
     * Immutable snapshot published through viewState. The var flags can change only so that the
     * update lambda in applyViewStateUpdate can set them on the fresh copy before it is published.
     * selectedVariant holds only the period of the chosen variant.
     */
    data class ViewState(
        val pagerItems: List<SubscriptionPage>,
        var showLoader: Boolean,
        var showErrorSection: Boolean,
        var showVariantsSection: Boolean,
        val variants: List<SubscriptionVariant>,
        val selectedVariant: BillingPeriod?,

        val buyButton: CouponState?,
        val restoreButton: CouponState?,

        val sale: String? = null,
        val coupon: Coupon? = Coupon(),
        val showAgain: ShowAgainState = ShowAgainState().apply {
            isAvailable = true
            isChecked = false
        }
    ) {

        // The defaults are evaluated on each construction, so visible reflects YoModel.store at
        // the moment the state is created.
        data class Coupon(
            val applyButton: String? = StringResources.get("Apply"),
            val hint: String? = StringResources.get("Coupon"),
            val visible: Boolean = YoModel.store == Store.HUAWEI
        )

        companion object {
            /**
             * Initial state before any load: three pager pages indexed 0 to 2, no loader or
             * sections, no variants or selection, and null buttons until the first
             * applyViewStateUpdate builds them.
             */
            fun createDefault(): ViewState {
                val pages = listOf(
                    SubscriptionPage(
                        0,
                        StringResources.get("Remove ads"),
                        StringResources.get("Get rid of these pesky ads")
                    ),
                    SubscriptionPage(
                        1,
                        StringResources.get("All landscapes available"),
                        StringResources.get("No limits!")
                    ),
                    SubscriptionPage(
                        2,
                        StringResources.get("No limits!"),
                        StringResources.get("Forecast in notification area")
                    )
                )
                return ViewState(
                    pages,
                    false,
                    false,
                    false,
                    emptyList(),
                    null,
                    null,
                    null,
                )
            }
        }
    }

    /**
     * Fills price, oldPrice and skuDetails, plus the subtitle for the year, from the sku details
     * whose sku matches the billing model's sku for the period. When nothing matches, the variant
     * is left as it was, so the lifetime keeps its remote config price.
     */
    private fun fillVariantPrice(v: SubscriptionVariant) {
        val billingModel = YoModel.billingModel
        val variants = loadVariants()
        when (v.period) {
            BillingPeriod.MONTH -> {
                val sd =
                    variants.firstOrNull { it.sku == billingModel.monthlySku }
                if (sd != null) {
                    // A missing formatted price becomes an empty string, and for the month price
                    // and oldPrice are always equal.
                    v.price = sd.formattedPrice ?: ""
                    v.oldPrice = v.price
                    v.skuDetails = sd
                }
            }

            BillingPeriod.YEAR -> {
                val sd =
                    variants.firstOrNull { it.sku == billingModel.yearlySku }
                if (sd != null) {
                    var priceMicros = sd.priceMicros
                    v.price = sd.formattedPrice ?: ""
                    v.oldPrice = v.price
                    v.skuDetails = sd
                    // With an intro price, price shows the intro price and oldPrice the regular
                    // one. For example, formatted "$30" and intro "$20" give price "$20" and
                    // oldPrice "$30", and the intro micros are used below.
                    if (sd.introPrice.isNullOrEmpty().not()) {
                        priceMicros = sd.introPriceMicros
                        v.price = sd.introPrice ?: ""
                        v.oldPrice = sd.formattedPrice ?: ""
                    }
                    // In sale mode price is the intro price even when that is null, which gives an
                    // empty string. The subtitle is the Regular price text with its placeholder
                    // and the space before it removed.
                    if (isSaleMode()) {
                        v.price = sd.introPrice ?: ""
                        v.subtitle = StringResources.get("Regular price {0}").replace(" {0}", "")
                        v.oldPrice = sd.formattedPrice ?: ""
                    } else {
                        // Otherwise the subtitle is the formatted price, then "/", then the Month
                        // label and, when a monthly sku exists, " - " plus the savings text from
                        // PriceFormatter.
                        val sb = StringBuilder()
                        sb.append(PriceFormatter.formatPrice(sd, priceMicros))
                        sb.append("/")
                        sb.append(StringResources.get("Month"))
                        val monthly = variants.firstOrNull { it.sku == billingModel.monthlySku }
                        if (monthly != null) {
                            val monthlyMicros = monthly.priceMicros
                            // Skipped when the monthly price is zero, so the subtitle then ends
                            // after the Month label.
                            if (monthlyMicros != 0L) {
                                val savingsPart =
                                    PriceFormatter.formatSavings(monthlyMicros, priceMicros)
                                sb.append(" - ").append(savingsPart)
                            }
                        }
                        v.subtitle = sb.toString()
                    }
                }
            }

            BillingPeriod.LIFETIME -> {
                // The lifetime price is taken from the store on RuStore only.
                if (YoModel.store != Store.RUSTORE) return
                val sd = variants.firstOrNull { it.sku == billingModel.lifetimeSku }
                if (sd != null) {
                    v.price = sd.formattedPrice ?: ""
                    v.oldPrice = v.price
                    v.skuDetails = sd
                }
            }
        }
    }

    /**
     * Must be paired with unsubscribeFromChanges; both listener fields are the same instances
     * every time, so removal finds them.
     */
    private fun subscribeToChanges() {
        val billingController = YoModel.requireBillingController()
        val billingModel = YoModel.billingModel
        val billingService = billingController.service
        billingModel.onSubscriptionChange.add(subscriptionChangeListener)
        billingService.onPurchaseChange.add(serviceListener)
    }

    private fun unsubscribeFromChanges() {
        val billingController = YoModel.requireBillingController()
        val billingModel = YoModel.billingModel
        val billingService = billingController.service
        billingModel.onSubscriptionChange.remove(subscriptionChangeListener)
        billingService.onPurchaseChange.remove(serviceListener)
    }

    fun onViewPaused() {
        // Nothing in this class restarts the load on resume; the view has to call loadSkuDetails.
        cancelSkuDetailsLoad()
    }

    fun loadSkuDetails() {
        startSkuDetailsLoad(false, false)
    }


    private fun startSkuDetailsLoad(isUiAllowed: Boolean, force: Boolean) {
        Log2.debug(TAG, "startSkuDetailsLoadTask: isUiAllowed=$isUiAllowed, force=$force")
        // Without force, an existing task just means a load is in progress. With force, as from
        // retry, an existing task is reported as an error and nothing restarts, so retry works
        // only after the previous task has finished or been cancelled.
        if (skuDetailsTask != null && !force) return
        Log2.debug(TAG, "startSkuDetailsLoadTaskIfNeeded: starting ...")
        if (skuDetailsTask != null) {
            ErrorReporter.report(IllegalStateException("Sku details load task already started"))
            return
        }
        // showLoader must be set inside the update, because applyViewStateUpdate resets it to
        // false in the copy.
        applyViewStateUpdate {
            it.showErrorSection = false
            it.showVariantsSection = false
            it.showLoader = true
        }
        val billingController = YoModel.requireBillingController()
        val task = billingController.createSkuDetailsTask(isUiAllowed)
        // The callback and skuDetailsTask are both set before start, so a task that finishes at
        // once still reports back and its clearing of skuDetailsTask is not overwritten
        // afterwards.
        task.onFinishCallback = skuDetailsCallback
        skuDetailsTask = task
        task.start()
    }


    private fun cancelSkuDetailsLoad() {
        val task = skuDetailsTask
        if (task != null) {
            // The callback is removed first so that a cancelled task cannot update the state; a
            // task that already finished is simply dropped.
            task.onFinishCallback = null
            if (task.isRunning) {
                Log2.debug(TAG, "cancelSkuDetailsLoad: canceled")
                task.cancel()
            }
            skuDetailsTask = null
        }
    }

    fun retry() {
        Log2.debug(TAG, "retry")
        // Forced and with UI allowed; startSkuDetailsLoad explains what happens if a load is still
        // running.
        startSkuDetailsLoad(true, true)
    }

    /**
     * One-off messages posted to events for the view. PurchaseFlow carries the sku and its
     * SkuType, and ShowError carries the texts built by the finish callback.
     */
    sealed class Event {
        object CloseClick : Event()
        data class PurchaseFlow(val sku: String, val skuType: String) : Event()
        object LifetimePurchase : Event()
        data class BuyLifetimeWhileSubscribedDialog(val dialog: DialogSpec) : Event()
        data class ShowError(
            val message: String?,
            val retry: String?,
            val internalMessageTitle: String?,
            val internalMessage: String?,
            val error: RsError
        ) : Event()
    }

    private fun onSkuDetailsLoaded() {
        Log2.debug(TAG, "onSkuDetailsLoaded")
        loadSubscriptionVariantsFromModel()
    }

    fun updateShowAgain(checked: Boolean) {
        val vs = viewState.value
        // Replaces only showAgain, keeping its availability and setting the checked flag; unlike
        // applyViewStateUpdate, it does no thread check.
        viewState.value = vs.copy(
            showAgain = ShowAgainState().apply {
                this.isChecked = checked
                this.isAvailable = viewState.value.showAgain.isAvailable
                text = StringResources.get("Remind Me Later")
            }
        )
    }

    fun onCloseClick() {
        Log2.debug(TAG, "onCloseClick")
        events.post(Event.CloseClick)
    }

    fun onPurchaseClick() {
        Log2.debug(TAG, "onPurchaseClick: $selectedVariant")
        // When the license manager can unlock for people, the buy button unlocks directly instead
        // of buying, resets the guide's timestamp and countdown, and ignores the selected variant.
        if (YoModel.licenseManager.canUnlockForPeople) {
            checkNotNull(YoModel.licenseManager.billingModel).unlockedForPeople = true
            GeneralOptions.paymentIsBackSoonRuGuide.timestamp = 0L
            GeneralOptions.paymentIsBackSoonRuGuide.countdown = 0
            return
        }

        // Throws IllegalStateException when no variant is selected; the buy button is enabled only
        // with a selectable selection, unless unlocking applies.
        val variant = checkNotNull(selectedVariant)
        when (variant.period) {
            BillingPeriod.MONTH -> {
                onBuyMonth()
            }

            BillingPeriod.YEAR -> {
                onBuyYear()
            }

            BillingPeriod.LIFETIME -> {
                onBuyLifetime()
            }
        }
    }

    fun onRestorePurchases() {
        Log2.debug(TAG, "onRestorePurchases")
        val billingController = YoModel.requireBillingController()
        val billingService = billingController.service
        billingService.setTestMode(true)
        // This task is not stored in skuDetailsTask, so it neither blocks nor is blocked by the
        // screen's own load, and nothing here handles its finish.
        billingController.createSkuDetailsTask(true).start()
    }

    fun onApplyCouponClick() {
        Log2.debug(TAG, "onApplyCouponClick")
        // Applying a coupon only rebuilds the variants from the current model; no coupon text is
        // read here.
        loadSubscriptionVariantsFromModel()
    }

    fun onVariantSelected(variant: SubscriptionVariant) {
        Log2.debug(TAG, "onVariantSelected: $variant")
        // Stores the whole variant; the view state receives only its period.
        selectedVariant = variant
        applyViewStateUpdate()
    }

    private fun updateVariantDescription(variant: SubscriptionVariant) {
        // Month and year get a Cancel anytime line plus billing text filled with price and
        // renewDate, and lifetime gets an empty description. This runs only on the full-list path,
        // so in sale mode and on the stores that stop after the month the descriptions are left
        // unchanged.
        variant.description = when (variant.period) {
            BillingPeriod.MONTH -> StringResources.get("Cancel anytime") +
                    ".\n" +
                    StringResources.format(
                        "You will be billed {0} for a 1 month " +
                                "subscription that will renew automatically at {1}, billed monthly.",
                        variant.price,
                        variant.renewDate
                    )


            BillingPeriod.YEAR -> StringResources.get("Cancel anytime") +
                    ".\n" +
                    StringResources.format(
                        "You will be billed {0} for a 1 year" +
                                " subscription that will renew automatically at {1}, billed yearly.",
                        variant.price,
                        variant.renewDate
                    )

            else -> ""


        }
    }

    private fun indexOfSku(sku: String): Int =
        YoModel.requireBillingController().service.purchases.indexOfFirst { it.sku == sku }

    private fun applyViewStateUpdate(update: ((ViewState) -> Unit)? = null) {
        // Every state change in this class except updateShowAgain passes through here, so all of
        // them get this thread check.
        TaskDispatcher.current().checkThread()
        val billingModel = YoModel.billingModel
        val vs = viewState.value
        val variants = variants
        val selectedPeriod = selectedVariant?.period
        val canUnlockForPeople = YoModel.licenseManager.canUnlockForPeople
        // The buttons and sale label are rebuilt each time from billing and license state, so a
        // call with no update still refreshes them.
        val buyText = if (canUnlockForPeople) {
            StringResources.get("Remove limitations")
        } else {
            StringResources.get("Next")
        }
        val buyButton = CouponState(true, buyText)
        buyButton.enabled =
            canUnlockForPeople || (loadVariants().isNotEmpty() && selectedVariant?.isSelectable == true)
        val restoreButton =
            CouponState(
                !billingModel.werePurchasesUpdated,
                StringResources.get("Restore purchases"),
            )
        val sale = if (isSaleMode()) {
            // The remote config discount is inserted as text, so a discount of 30 yields the Sale!
            // {0}% off template filled with 30.
            StringResources.format("Sale! {0}% off", YoModel.remoteConfig.getDiscountPercent().toString())
        } else {
            null
        }

        val showAgain = ShowAgainState().apply {
            // This is available only in sale mode with the "reminder" argument set.
            isAvailable = isSaleMode() && isReminderEnabled()
            // The checked flag carries over from the current state, while the availability is
            // recomputed.
            isChecked = vs.showAgain.isChecked
            text = StringResources.get("Remind Me Later")
        }
        // showLoader is always reset here. Callers that need the loader set it in update, which
        // changes the copy's var fields before it is published.
        val newState = vs.copy(
            showAgain = showAgain,
            buyButton = buyButton,
            restoreButton = restoreButton,
            selectedVariant = selectedPeriod,
            variants = variants,
            sale = sale,
            showLoader = false
        )

        update?.invoke(newState)
        viewState.value = newState
    }

    private fun loadVariants(): List<SkuDetailsItem> {
        // With the mock argument, prices come from fake items instead of the service, both here
        // and in fillVariantPrice.
        return if (readMockSkuArg()) {
            createMockVariants()
        } else {
            YoModel.requireBillingController().service.skuDetails
        }
    }

    private fun readMockSkuArg(): Boolean = arguments.getBoolean("arg_mock_sku", false)

    // Fake sku details used when the mock sku argument is set
    private fun createMockVariants(): List<SkuDetailsItem> {
        // Two items: i = 1 is unlimited_monthly at 100 and i = 2 is unlimited_yearly at 200, each
        // with an intro price equal to its price and zero intro micros. They match only if the
        // billing model's skus use these names, and then the non-empty intro price makes the year
        // use 0 micros.
        val result = ArrayList<SkuDetailsItem>()
        for (i in 1..2) {
            val v =
                object : SkuDetailsItem {
                    override fun getFormattedPrice(): String = "${i * 100}"
                    // 30 days in milliseconds
                    override fun getPriceMicros(): Long = 2592000000L
                    override fun getSku(): String =
                        if (i == 1) "unlimited_monthly" else "unlimited_yearly"

                    override fun getIntroPrice(): String = "${i * 100}"
                    override fun getCurrencyCode(): String? = "RU"
                    override fun getIntroPriceMicros(): Long = 0L
                }
            result += v
        }
        return result
    }

    private fun startPurchase(sku: String, skuType: String) {
        val billingModel = YoModel.billingModel
        val currentPurchase = billingModel.purchase
        // Buying the sku of the current auto-renewing purchase throws after both skus are put into
        // ErrorReporter. Any other sku, or a purchase that does not auto-renew, posts the purchase
        // flow.
        if (currentPurchase != null && currentPurchase.autoRenewing) {
            if (currentPurchase.sku == sku) {
                ErrorReporter.apply {
                    putValue("currentSku", currentPurchase.sku)
                    putValue("sku", sku)
                }
                throw IllegalStateException("Attempting to buy the current subscription")
            }
        }
        events.post(Event.PurchaseFlow(sku, skuType))
    }

    private fun isSaleMode(): Boolean = arguments.getBoolean("saleMode", false)

    private fun loadSubscriptionVariantsFromModel() {
        // Rebuilds the variants in the order year, month, lifetime. It stops after the year in
        // sale mode and after the month on the stores named below, then publishes with the
        // variants section shown.
        Log2.debug(TAG, "loadSubscriptionVariantsFromModel")
        val billingModel = YoModel.billingModel
        val currentPurchase = billingModel.purchase
        val list = ArrayList<SubscriptionVariant>()

        // A variant is current when the service lists a purchase with its sku, but an
        // auto-renewing current purchase of that same sku sets it back to false. For example, an
        // auto-renewing yearly purchase gives false for the year, while a non-renewing one gives
        // true.
        var yearIsCurrent = indexOfSku(billingModel.yearlySku).let {
            if (it != -1) true else false
        }
        if (currentPurchase != null) {
            if (currentPurchase.sku == billingModel.yearlySku) {
                if (currentPurchase.autoRenewing) yearIsCurrent = false
            }
        }
        val plusYear =
            SubscriptionVariant(BillingPeriod.YEAR).apply {
                title = StringResources.get("1 Year")
                isCurrent = yearIsCurrent
            }
        fillVariantPrice(plusYear)
        list += plusYear

        if (isSaleMode()) {
            variants = list
            applyViewStateUpdate { it.showVariantsSection = true }
            return
        }


        var monthIsCurrent = indexOfSku(billingModel.monthlySku).let {
            if (it != -1) true else false
        }
        if (currentPurchase != null) {
            if (currentPurchase.sku == billingModel.monthlySku) {
                if (currentPurchase.autoRenewing) monthIsCurrent = false
            }
        }
        val plusMonth =
            SubscriptionVariant(BillingPeriod.MONTH).apply {
                title = StringResources.get("1 Month")
                isCurrent = monthIsCurrent
            }
        fillVariantPrice(plusMonth)
        list += plusMonth

        val store = YoModel.store
        // These stores sell no lifetime license, so the list ends with the monthly variant.
        if (store == Store.HUAWEI || store == Store.APPBAZAR) {
            variants = list
            applyViewStateUpdate { it.showVariantsSection = true }
            return
        }

        val lifetimeIsCurrent: Boolean
        var isCurrent = indexOfSku(billingModel.lifetimeSku).let {
            if (it != -1) true else false
        }
        if (currentPurchase != null) {
            if (currentPurchase.sku == billingModel.lifetimeSku) {
                if (currentPurchase.autoRenewing) isCurrent = false
            }
        }
        lifetimeIsCurrent = isCurrent
        // This remote config price, or ? when it is missing, is kept unless fillVariantPrice finds
        // the lifetime sku on Store.RUSTORE.
        val price = YoModel.remoteConfig.getString("full_version_price") ?: "?"
        val lifetime =
            SubscriptionVariant(BillingPeriod.LIFETIME).apply {
                title = StringResources.get("Lifetime")
                subtitle = StringResources.get("One time payment")
                this.price = price
                this.isCurrent = lifetimeIsCurrent
            }
        fillVariantPrice(lifetime)
        list += lifetime
        list.forEach {
            updateVariantDescription(it)
        }
        variants = list
        applyViewStateUpdate { it.showVariantsSection = true }
    }

    private fun isReminderEnabled(): Boolean = arguments.getBoolean("reminder", false)

    companion object {
        private const val TAG = "Subscriptions"
    }
}
