/*
 * Lets the user pick a subscription variant and apply a coupon, rendering state held by a
 * SubscriptionsViewModel shared through the activity. doCreateView inflates the layout and, unless
 * the people unlock is already owned, builds one row per variant, binds its texts and clicks the
 * initial selection. Row and radio clicks keep the selection visuals in step and report the chosen
 * variant to the view model. An observer registered in onViewCreated and removed in onDestroyView
 * refreshes the coupon section and buy button on each state change.
 */
package yo.activity.subscription

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import ba.BaseFragment
import core.Debug
import core.Log2
import k4.setVisible
import subscriptions.BillingPeriod
import subscriptions.SubscriptionVariant
import subscriptions.SubscriptionsViewModel
import yo.app.R
import yo.lib.mp.model.YoModel

class SubscriptionPickerFragment : BaseFragment() {
    init {
        screenName = "SubscriptionPickerFragment"
    }

    /**
     * Registered with observe, so it is not tied to the view lifecycle and must be removed
     * in onDestroyView, or it keeps updating a view that no longer exists.
     */
    private val stateObserver: (SubscriptionsViewModel.ViewState) -> Unit = { updateCouponSection() }

    /**
     * Assigned first in doCreateView and read by every view lookup below, so none of them may run
     * before inflation.
     */
    private lateinit var root: ViewGroup

    private lateinit var viewModel: SubscriptionsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtained with the activity as owner, so every fragment of that activity that asks the
        // same way gets this same instance and its state.
        viewModel = ViewModelProvider(requireActivity()).get(SubscriptionsViewModel::class.java)
    }

    override fun onDestroyView() {
        viewModel.viewState.removeObserver(this.stateObserver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.viewModel.viewState.observe(this.stateObserver)

        // Refreshes once more here, so the view shows the current state without relying on when
        // the observer first fires.
        this.updateCouponSection()
    }

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must stay first: the button, coupon and variant helpers that follow all look up views
        // through root.
        root = inflater.inflate(R.layout.subscription_picker_fragment, container, false) as ViewGroup

        this.getSubmitButton().setOnClickListener { view: View -> this.onSubscribeClick(view) }

        this.updateCouponSection()

        // When the unlock is owned, no variant rows are built. selectInitialVariant is then
        // skipped, and would return early anyway with an empty variantViews.
        val isPurchased = YoModel.licenseManager.canUnlockForPeople && !Debug.isPeopleUnlockDisabled
        if (!isPurchased) {
            this.showVariants()
            this.selectInitialVariant()
        }

        // The coupon field may be absent from the layout, so its listener is attached only when it
        // exists.
        this.getCouponInput()?.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? -> this.onCouponEditorAction(v, actionId, event) }
        root.findViewById<TextView>(R.id.apply_coupon).setOnClickListener { view: View -> this.onApplyCouponClick(view) }
        return root
    }

    override fun shouldShowToolbar(): Boolean {
        return false
    }

    private fun onSubscribeClick(view: View) {
        viewModel.onPurchaseClick()
    }

    /**
     * Returning false leaves the action unconsumed, so the editor still does its default handling
     * after the coupon is applied.
     */
    private fun onCouponEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            applyCoupon()
        }
        return false
    }

    private fun onApplyCouponClick(view: View) {
        applyCoupon()
    }

    private fun getSubmitButton() = root.findViewById<Button>(R.id.button)

    /**
     * Resolves through root, so it works inside doCreateView before the fragment's view is set.
     */
    private fun getCouponInput(): EditText? {
        return root.findViewById(R.id.coupon)
    }

    /**
     * The dimensions are already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX keeps
     * them from being scaled a second time.
     */
    private fun applyHighlightedTextSizes(view: View) {
        val topTextSize = resources.getDimensionPixelSize(R.dimen.subscription_variant_highlighted_top_text_size)
        val bottomTextSize = resources.getDimensionPixelSize(R.dimen.subscription_variant_highlighted_bottom_text_size)

        view.findViewById<TextView>(R.id.duration).setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize.toFloat())
        view.findViewById<TextView>(R.id.price).setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize.toFloat())

        view.findViewById<TextView>(R.id.summary).setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTextSize.toFloat())
    }

    private fun applyCoupon() {
        // Stores the coupon text in the billing model before the view model is told to apply it.
        YoModel.billingModel.setCoupon(this.getCouponInput()?.text.toString())
        viewModel.onApplyCouponClick()
    }

    /**
     * radioButtons and variantViews are index-aligned with the variants; the selection handlers map
     * a position straight to a variant.
     */
    private val radioButtons = ArrayList<RadioButton>()

    private val variantViews = ArrayList<View>()

    /**
     * Every row uses the same layout, so either all rows add a radio button or none do, which
     * keeps radioButtons aligned with variantViews. Only the first RadioButton child of
     * radio_container is used.
     */
    private fun bindVariantView(view: View) {
        val variants = viewModel.viewState.value.variants
        val radioContainer = view.findViewById<ViewGroup>(R.id.radio_container)
        if (radioContainer != null) {
            val radioButton = radioContainer.children.firstOrNull { it is RadioButton }
            if (radioButton != null) {
                check(radioButton is RadioButton)
                radioButton.setOnClickListener { buttonView -> this.onRadioVariantSelected(radioButton, variants, view, buttonView) }
                radioButtons.add(radioButton)
            }
        }

        view.setOnClickListener { v -> this.onVariantViewSelected(view, variants, v) }
        variantViews.add(view)
    }

    /**
     * Example: clicking the second of three radios checks only index 1, reports variants[1], and
     * marks only its own row selected.
     */
    private fun onRadioVariantSelected(radioButton: View?, variants: List<SubscriptionVariant>, variantView: View, v: View) {
        radioButtons.forEachIndexed { index, item ->
            item.isChecked = (item === radioButton)
            if (item === radioButton) {
                selectVariant(variants.get(index))
            }
        }

        variantViews.forEach { view -> view.isSelected = (view === variantView) }
    }

    /**
     * Same as the radio handler, but driven by the row. The found index is reused to check the
     * matching radio, if any exist.
     */
    private fun onVariantViewSelected(variantView: View, variants: List<SubscriptionVariant>, v: View) {
        var selectedVariantIndex = 0
        variantViews.forEachIndexed { index, view ->
            val checked = (view === variantView)
            view.isSelected = checked
            if (checked) {
                selectedVariantIndex = index
                selectVariant(variants.get(index))
            }
        }

        radioButtons.forEachIndexed { index, item -> item.isChecked = (selectedVariantIndex == index) }
    }

    private fun bindVariant(view: View, variant: SubscriptionVariant) {
        view.findViewById<TextView>(R.id.duration).text = variant.title
        view.findViewById<TextView>(R.id.price).text = variant.price
        view.findViewById<TextView>(R.id.summary).text = variant.subtitle

        // The old price view is optional. When present, it shows only for a non-empty old price,
        // drawn with a strike-through.
        val hasOldPrice = variant.oldPrice.isNotEmpty()
        view.findViewById<TextView?>(R.id.old_price)?.let {
            it.setVisible(hasOldPrice)
            if (hasOldPrice) {
                it.text = variant.oldPrice
                it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }

        // Re-applies the current enabled state
        view.isEnabled = view.isEnabled
    }

    /**
     * Clearing both lists and the container first means repeated calls rebuild the rows instead of
     * appending duplicates that would break index alignment.
     */
    private fun showVariants() {
        val variants = viewModel.viewState.value.variants
        Log2.log(logTag, "showVariants: count=${variants.size}")

        // This is -1 when no variant is yearly, and then no row gets the larger text.
        val annualIndex = variants.indexOfFirst { subscription -> subscription.period == BillingPeriod.YEAR }

        radioButtons.clear()
        variantViews.clear()

        val container = root.findViewById<ViewGroup>(R.id.variants)
        container.removeAllViews()

        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for (i in variants.indices) {
            val layout = when {
                // The radio-less layout is used only in sale mode with exactly one variant. For
                // example, sale mode with two variants still gets radio rows.
                isSaleMode && variants.size == 1 -> R.layout.subscription_variant_layout
                else -> R.layout.subscription_variant_layout_with_radio
            }
            // Inflated against root for layout params but not attached, because the row is added
            // to the variants container below.
            val view = inflater.inflate(layout, root, false)
            this.bindVariantView(view)
            if (annualIndex == i && !this.isSaleMode) {
                applyHighlightedTextSizes(view)
            }
            container.addView(view)
        }
    }

    private fun updateCouponSection() {
        // The coupon section changes only when the state carries coupon data. Otherwise it keeps
        // its previous values.
        this.viewModel.viewState.value.coupon?.let {
            val couponGroup = root.findViewById<ViewGroup>(R.id.coupon_group)
            couponGroup.setVisible(it.visible)
            root.findViewById<TextView>(R.id.apply_coupon).text = it.applyButton
            this.getCouponInput()?.let { input ->
                input.hint = it.hint
            }
        }

        val buyState = this.viewModel.viewState.value.buyButton
        this.getSubmitButton().text = buyState?.text
        // A null buyButton state leaves the button hidden and disabled.
        this.getSubmitButton().setVisible(buyState != null && buyState.visible)
        this.getSubmitButton().isEnabled = buyState != null && buyState.enabled
    }

    private fun selectInitialVariant() {
        if (variantViews.size == 0) {
            return
        }

        val state = this.viewModel.viewState.value
        val variants = state.variants
        variants.forEachIndexed { index, variant -> bindVariant(variantViews[index], variant) }

        val selectedVariant = state.selectedVariant
        // Variants are matched by billing period. With no selection in the state, the first
        // variant is used. A period with no matching variant gives -1, and nothing is clicked.
        val selectedVariantIndex = selectedVariant?.let { variant -> variants.indexOfFirst { it.period == variant } } ?: 0
        if (selectedVariantIndex >= 0) {
            if (radioButtons.isNotEmpty()) {
                // performClick goes through the click handlers above, so the initial choice
                // updates the visuals and reaches the view model the same way a user tap would.
                radioButtons[selectedVariantIndex].performClick()
            } else {
                variantViews[selectedVariantIndex].performClick()
            }
        }
    }

    private fun selectVariant(variant: SubscriptionVariant) {
        viewModel.onVariantSelected(variant)
    }

    /**
     * Read from the fragment arguments on each access. If the arguments or the flag are missing,
     * the result is false.
     */
    private val isSaleMode: Boolean
        get() {
            return arguments?.getBoolean("saleMode", false) ?: false
        }

    companion object {

        /**
         * The arguments are the intent's extras, so a "saleMode" boolean extra in the intent turns
         * on sale mode for the fragment.
         */
        fun create(intent: Intent): SubscriptionPickerFragment {
            val result = SubscriptionPickerFragment()
            result.arguments = intent.extras
            return result
        }
    }
}
