/*
 * Shows a subscription purchase screen driven by SubscriptionsViewModel. The activity observes
 * view states, which toggle the error, loading and variant sections, fill a swipeable feature
 * pager and add the picker fragment, and it observes events, which close the screen, show dialogs
 * or errors, or start a billing purchase flow. Billing results come back through onActivityResult
 * with request code 1 and are passed to the billing service, and launch intents go to the same
 * service. While started, the pager advances by itself every five seconds until the user drags it
 * or the activity stops.
 */
package yo.activity.subscription

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidutil.BundleMapper
import androidutil.NavigationBarHelper
import app.App
import args.ArgumentsMap
import base.BaseActivity
import kotlin.math.roundToInt
import core.Debug
import core.Log2
import navigation.LifetimeNavigator
import rs.lib.android.billing.IAndroidBillingService
import rs.lib.android.util.RsAndroidError
import subscriptions.SubscriptionVariant
import subscriptions.SubscriptionsViewModel
import subscriptions.SubscriptionsViewModel.Event
import subscriptions.SubscriptionsViewModel.ViewState
import ui.ViewUtils
import ui.DialogSpec
import yo.app.R
import yo.lib.android.view.YoDotsView
import yo.lib.mp.model.YoModel

class SubscriptionActivity: BaseActivity<Fragment>(App.getInstance().activityHost, R.id.subscription_picker_fragment) {

    /**
     * Holds the orientation last applied to the layout; onConfigurationChanged compares it with
     * the new configuration to decide whether the pager must be rebuilt.
     */
    protected var isPortrait : Boolean = false
    /**
     * True in portrait or on a large screen; pager pages show their image only when this is set.
     */
    private var useWideLayout : Boolean = false
    private val showDots = true
    private var isLargeScreen: Boolean = false
    private lateinit var dotsView: YoDotsView
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Index of the pager page shown, kept in step by onPageSelected and by advancePage, and seeded
     * from startPageIndex when the adapter is first set.
     */
    private var currentPage = 0

    private lateinit var viewModel: SubscriptionsViewModel
    /**
     * Set from each view state; createContentFragment returns a picker fragment only while this is
     * true.
     */
    private var hasVariants: Boolean = false
    /**
     * Taken from the "pageIndex" intent extra, 0 when absent, and used as the first pager page.
     */
    private var startPageIndex: Int = 0
    /**
     * Guards the auto-advance chain: startAutoAdvance sets it once, and clearing it, by a drag or
     * by onStop, makes the next posted advancePage return without rescheduling.
     */
    private var pagerReady: Boolean = false
    /**
     * Either 1 or -1, flipped at the first and last page so auto-advance sweeps back and forth.
     */
    private var scrollDirection: Int = 1

     /**
      * The observers are registered before onViewCreated, so view states and events produced while
      * the view model handles the arguments reach handleViewState and handleEvent.
      */
     override fun onCreateContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.subscription_activity)

        viewModel = ViewModelProviders.of(this).get(SubscriptionsViewModel::class.java)
        startPageIndex = intent.getIntExtra("pageIndex", 0)
        // useWideLayout is derived from isPortrait, so isPortrait has to be read before
        // updateLayoutMode runs.
        isLargeScreen = resources.getBoolean(R.bool.large_screen)
        isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        updateLayoutMode()
        // On large screens the window is sized to the display minus the navigation bar, as
        // computed by availableWidth and availableHeight.
        if (isLargeScreen) {
            window.setLayout(this.availableWidth, this.availableHeight)
        }
        findViewById<TextView>(R.id.restore_purchases).setOnClickListener { viewModel.onRestorePurchases() }
        // This call returns early until setupPager has given the pager an adapter, so it starts
        // the chain only when the pager already exists.
        if (isStarted()) startAutoAdvance()
        viewModel.viewState.observe { viewState ->
            viewState?.let { handleViewState(it) }
        }
        viewModel.events.observe { event ->
            event?.let { handleEvent(it) }
        }

        // Intent extras are copied into an ArgumentsMap; an intent without extras gives an empty
        // map.
        val map = intent.extras?.let { BundleMapper.toMap(it) } ?: emptyMap()
        val arguments = ArgumentsMap(map)
        // Mock SKUs are requested only when Debug.isDebug is set.
        if (isMockMode()) arguments.putBoolean("arg_mock_sku", isMockMode())
        viewModel.onViewCreated(arguments)
    }

    override fun createContentFragment(savedInstanceState: Bundle?): Fragment? {
        // Returns null until a view state has reported variants with the variants section shown.
        if (!hasVariants) return null
        return createPickerFragment()
    }

    /**
     * Clears hasVariants before notifying the view model, so no picker fragment is created from a
     * stale state.
     */
    override fun resetState() {
        hasVariants = false
        viewModel.onViewDestroyed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Request code 1 is the one handleEvent passes to launchPurchaseFlow, so only purchase
        // results go to the billing service.
        if (requestCode == 1) {
            (YoModel.requireBillingController().service as IAndroidBillingService).handleActivityResult(intent)
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The pager is rebuilt only when orientation really flips, because useWideLayout depends on
        // isPortrait and pages are inflated with or without their image.
        val currentOrientation = if (this.isPortrait) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE
        if (currentOrientation != newConfig.orientation) {
            this.isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
            resetPager()
        }
    }

    /**
     * The launch intent goes to the billing service only on a fresh creation; when
     * savedInstanceState is present the activity is being recreated and the intent is not handed
     * over a second time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log2.log("SubscriptionActivity.onCreate()")
        if (savedInstanceState == null) {
            (YoModel.billingController?.service as IAndroidBillingService?)?.handleIntent(intent)
        }
    }

    /**
     * Intents delivered to the running activity are passed to the billing service as well, when a
     * billing controller exists.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log2.log("SubscriptionActivity.onNewIntent()")
        (YoModel.billingController?.service as IAndroidBillingService?)?.handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Stops here unless isStarted reports true, so neither auto-advance nor
        // viewModel.loadSkuDetails runs.
        if (!isStarted()) return
        startAutoAdvance()
        viewModel.loadSkuDetails()
    }

    override fun onStop() {
        // Clearing pagerReady and the posted callback ends the auto-advance chain, so a restart
        // begins a single new one.
        pagerReady = false
        // Passing null removes every pending callback on this handler, including the queued
        // advancePage.
        mainHandler.removeCallbacksAndMessages(null)
        viewModel.onViewPaused()
        super.onStop()
    }

    /**
     * Starts a single timer chain: it returns when one is already running or when the pager has no
     * adapter yet, so repeated calls from onCreateContent and onStart do not stack timers.
     */
    private fun startAutoAdvance() {
        if (pagerReady) return
        val pager = this.pager ?: return
        if (pager.adapter == null) return
        pagerReady = true
        scheduleAutoAdvance()
    }

    /**
     * Display height minus the navigation bar when its position code is 1, with the bar size
     * rounded to whole pixels; for example 1920 minus a 126.4 bar gives 1920 - 126 = 1794.
     */
    protected val availableHeight: Int
        get() {
            var height = resources.displayMetrics.heightPixels
            if (NavigationBarHelper.getNavigationBarPosition(this) == 1) {
                height -= NavigationBarHelper.getNavigationBarSize(applicationContext).roundToInt()
            }
            return height
        }

    /**
     * Same calculation as availableHeight, but it subtracts from the width when the navigation bar
     * position code is 2.
     */
    protected val availableWidth: Int
        get() {
            var width = resources.displayMetrics.widthPixels
            if (NavigationBarHelper.getNavigationBarPosition(this) == 2) {
                width -= NavigationBarHelper.getNavigationBarSize(applicationContext).roundToInt()
            }
            return width
        }

    private fun updateLayoutMode() {
        val largeScreen = resources.getBoolean(R.bool.large_screen)
        this.useWideLayout = this.isPortrait || largeScreen
    }

    /**
     * Makes the variants section visible, fills the announcement when shown, then either refreshes
     * the rules text for an existing picker fragment or adds a new picker fragment.
     */
    private fun showVariants() {
        ViewUtils.setVisible(getSubscriptionsSection(), true)
        val announcementView = findViewById<TextView>(R.id.announcement)
        // The announcement appears only when licenseManager.canUnlockForPeople is set and the
        // debug mock mode is off.
        val showAnnouncement = YoModel.licenseManager.canUnlockForPeople && !isMockMode()
        ViewUtils.setVisible(announcementView, showAnnouncement)
        if (showAnnouncement) {
            val sb = SpannableStringBuilder()
            // The start and end offsets of the first and fourth appended pieces make the two bold
            // ranges; SPAN_INCLUSIVE_EXCLUSIVE keeps text appended right after each range out of
            // the bold style.
            val tag1Position = sb.length
            sb.append("Внимание.")
            sb.setSpan(StyleSpan(Typeface.BOLD), tag1Position, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" Сейчас невозможно оплатить подписку. ")
            sb.append("Поэтому мы решили ВРЕМЕННО открыть полный доступ к программе бесплатно.\n")
            val tag2Position = sb.length
            sb.append("ВРЕМЕННО.")
            sb.setSpan(StyleSpan(Typeface.BOLD), tag2Position, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            sb.append(" Пока возможность оплаты не вернется.\n")
            announcementView.text = SpannedString(sb)
        }

        val pickerFragment = findPickerFragment()
        if (pickerFragment != null) {
            // The rules follow the variant whose period equals selectedVariant; when nothing
            // matches, the rules view is left unchanged.
            val currentViewState = viewModel.viewState.value
            val selectedPage = currentViewState.variants.find { it.period == currentViewState.selectedVariant }
            selectedPage?.let{ showRules(selectedPage) }
        } else {
            Log2.log("SubscriptionActivity", "showing variants")
            val f = createPickerFragment()
            f.afterBuild.add {  }
            showFragment(f)
        }
    }

    private fun showRules(selectedPage: SubscriptionVariant) {
        val textView = findViewById<TextView>(R.id.subscription_rules)
        // Rules text is the variant description, but only once its skuDetails are loaded;
        // otherwise it is empty.
        val text = when {
            selectedPage.skuDetails != null -> selectedPage.description ?: ""
            else -> ""
        }
        // When licenseManager.canUnlockForPeople is set the rules stay hidden; otherwise they show
        // only when the text is non-empty.
        val show = if (YoModel.licenseManager.canUnlockForPeople) false else text.isNotEmpty()
        ViewUtils.setVisible(textView, show)
        textView.text = text
    }

    private fun scheduleAutoAdvance() {
        mainHandler.postDelayed({ advancePage() }, 5_000)
    }

    /**
     * Sweeps back and forth. With 3 pager items starting at 0 the pages go 1, 2, then direction
     * turns to -1 at the last index giving 1, 0, then it turns to 1 again at index 0.
     */
    private fun advancePage() {
        if (!pagerReady) return

        if (currentPage == 0) {
            scrollDirection = 1
        } else if (currentPage == viewModel.viewState.value.pagerItems.size - 1) {
            scrollDirection = -1
        }
        currentPage += scrollDirection
        pager?.setCurrentItem(currentPage)
        scheduleAutoAdvance()
    }

    /**
     * Runs on every view state: it sets up the pager, binds the close button and dots, and syncs
     * the show-again checkbox with the state.
     */
    private fun bindControls(viewState: ViewState) {
        if (showDots) setupPager()
        findViewById<View>(R.id.overlapping_close_button).apply {
            setOnClickListener { viewModel.onCloseClick() }
            visibility = View.VISIBLE
        }
        dotsView = findViewById(R.id.dots)
        dotsView.visibility = if (showDots) View.VISIBLE else View.GONE
        if (showDots) {
            // The dots are filled only while empty, so their count is set from the first view
            // state and later states only keep the selection.
            if (dotsView.childCount == 0) {
                dotsView.setDrawableRes(R.drawable.ic_subscription_pager_circle_bg)
                dotsView.setItemsCount(viewState.pagerItems.size)
                dotsView.setSelected(currentPage)
            }
        }
        getShowAgainCheckBox()?.let { checkBox ->
            checkBox.visibility = if (viewState.showAgain.isAvailable) View.VISIBLE else View.GONE
            // The listener is removed before isChecked is set, so applying the state does not call
            // updateShowAgain back into the view model.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = viewState.showAgain.isChecked
            checkBox.setOnCheckedChangeListener { _, isChecked -> viewModel.updateShowAgain(isChecked) }
            checkBox.text = viewState.showAgain.text
        }
    }

    /**
     * Attaches the adapter and page listener once; later calls return early because the pager
     * already has an adapter.
     */
    private fun setupPager() {
        val pager = this.pager ?: return
        if (pager.adapter != null || pager.adapter?.count == 0) return
        pager.adapter = SubscriptionPagerAdapter()
        currentPage = startPageIndex
        pager.setCurrentItem(currentPage)
        pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
                // A user drag clears pagerReady, so the pending advancePage returns without
                // posting another step.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) pagerReady = false
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps currentPage and the dots in step with swipes as well as with auto-advance.
            override fun onPageSelected(position: Int) {
                currentPage = position
                dotsView.setSelected(position)
            }
        })
    }

    /**
     * Builds pages straight from the current view state's pagerItems, so the page count and
     * content follow the latest state each time the adapter counts or inflates pages.
     */
    private inner class SubscriptionPagerAdapter : PagerAdapter() {

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val inflater = collection.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.subscription_view_pager_item, collection, false)
            val page = viewModel.viewState.value.pagerItems[position]
            view.findViewById<ImageView>(R.id.image).apply {
                // Narrow layouts hide the image and skip loading it; the image is chosen by the
                // item's index, not by its pager position.
                visibility = if (useWideLayout) View.VISIBLE else View.GONE
                if (useWideLayout) setImageResource(getPageImageRes(page.index))
            }
            view.findViewById<TextView>(R.id.title).text = page.title
            view.findViewById<TextView>(R.id.description).text = page.description
            collection.addView(view)
            return view
        }

        override fun getCount(): Int {
            return viewModel.viewState.value.pagerItems.size
        }

        /**
         * Each page's key object is its own root view, as returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    @SuppressLint("WrongViewCast")
    fun getSaleView() = findViewById<TextView>(R.id.sale)

    @SuppressLint("WrongViewCast")
    private fun getErrorSection() = findViewById<View>(R.id.error_section)

    @SuppressLint("WrongViewCast")
    private fun getSubscriptionsSection() = findViewById<View>(R.id.subscriptions_section)

    @SuppressLint("WrongViewCast")
    private fun getLoadingSection() = findViewById<View>(R.id.loading_section)

    @SuppressLint("WrongViewCast")
    private fun getShowAgainCheckBox() = findViewById<CheckBox?>(R.id.show_again)

    /**
     * Maps a pager item index to its picture; any index other than 0, 1 or 2 gives 0.
     */
    private fun getPageImageRes(pageIndex: Int): Int = when(pageIndex) {
        0 -> R.drawable.new_york_no_ads
        1 -> R.drawable.all_landscapes_available
        2 -> R.drawable.notification_forecast
        else -> 0
    }

    private fun isMockMode() = Debug.isDebug

    private fun handleEvent(event: Event) {
        Log2.debug("Subscriptions", "handleEvent: $event")
        when(event) {
            is Event.CloseClick -> finish()

            is Event.BuyLifetimeWhileSubscribedDialog -> showDialog(event.dialog)

            is Event.LifetimePurchase -> {
                LifetimeNavigator.open(this)
            }

            is Event.PurchaseFlow -> {
                val service = YoModel.requireBillingController().service as IAndroidBillingService
                service.launchPurchaseFlow(this, 1, event.sku, null, event.skuType)
            }

            is Event.ShowError -> {
                // A resolvable RsAndroidError is handed its resolve action first, and the error
                // section is still shown afterwards.
                val error = event.error
                if (error is RsAndroidError && error.isResolvable()) {
                    error.resolve(this)
                }
                showError(event)
            }
        }
    }

    private fun handleViewState(viewState: ViewState) {
        Log2.debug("Subscriptions", "handleViewState: $viewState")
        bindControls(viewState)

        // Both a non-empty variant list and the showVariantsSection flag are needed; the result
        // also controls createContentFragment.
        hasVariants = viewState.variants.isNotEmpty() && viewState.showVariantsSection
        val saleExists = viewState.sale != null
        ViewUtils.setVisible(getSaleView(), saleExists)
        if (saleExists) {
            getSaleView().text = viewState.sale
        }

        ViewUtils.setVisible(getErrorSection(), viewState.showErrorSection)
        ViewUtils.setVisible(getSubscriptionsSection(), viewState.showVariantsSection)
        ViewUtils.setVisible(getLoadingSection(), viewState.showLoader)

        if (hasVariants && viewState.showVariantsSection) showVariants()

        val restorePurchasesView = findViewById<TextView>(R.id.restore_purchases)
        // A missing restoreButton hides the restore view and sets its text to null.
        ViewUtils.setVisible(restorePurchasesView, viewState.restoreButton?.visible ?: false)
        restorePurchasesView.text = viewState.restoreButton?.text
        val selectedPage = viewState.variants.find { it.period == viewState.selectedVariant }
        selectedPage?.let{ showRules(selectedPage) }
    }

    /**
     * The layout mode is recomputed first so that a fresh adapter inflates pages with or without
     * images for the new orientation.
     */
    private fun resetPager() {
        updateLayoutMode()
        pager?.let { it.adapter = SubscriptionPagerAdapter() }
    }

    private fun showError(event: Event.ShowError) {
        Log2.log("SubscriptionActivity", "showError:")
        ViewUtils.setVisible(getErrorSection(), true)
        // Tapping the error text opens a dialog with the internal message, but only when the event
        // carries one.
        val errorView = getErrorSection().findViewById<TextView>(R.id.error)
        errorView.text = event.message
        errorView.setOnClickListener {
            event.internalMessage?.let { showInternalErrorDialog(event.internalMessageTitle, it) }
        }
        val retryButton = getErrorSection().findViewById<Button>(R.id.retry)
        retryButton.text = event.retry
        retryButton.setOnClickListener { viewModel.retry() }
    }

    private fun showDialog(dialog: DialogSpec) {
        AlertDialog.Builder(this).apply {
            setTitle(dialog.title)
            setMessage(dialog.message)
            setIcon(R.drawable.ic_yowindow)
            setPositiveButton(dialog.positiveButton) { _, _ -> }
            // A neutral button is added only when the spec has a stopAction; the positive button
            // just dismisses the dialog.
            dialog.stopAction?.let {
                setNeutralButton(dialog.actionButton) { _, _ -> dialog.stopAction?.invoke() }
            }
        }.create().show()
    }

    private fun showInternalErrorDialog(title: String?, msg: String) {
        Log2.log("SubscriptionActivity", "showInternalErrorDialog")
        AlertDialog.Builder(this).apply {
            setMessage(msg)
            setTitle(title)
            setIcon(R.drawable.ic_yowindow)
            setPositiveButton(android.R.string.ok) { _, _ -> }
        }.create().show()
    }

    /**
     * Looks up the fragment in the activity's content container; it is null until showVariants or
     * the base activity has added one.
     */
    private fun findPickerFragment(): SubscriptionPickerFragment? =
        supportFragmentManager.findFragmentById(R.id.subscription_picker_fragment) as SubscriptionPickerFragment?

    private fun createPickerFragment() = SubscriptionPickerFragment.create(intent)

    /**
     * Looked up again on each access; it is null when the layout has no pager view.
     */
    private val pager: ViewPager?
        get() = findViewById(R.id.pager)

    companion object

}
