/*
 * Shows a native ad inside an AlertDialog whose builder a subclass supplies, using the app-wide
 * nativeSplashOwner as loader and cache. openDialog inflates the layout and shows the dialog. It
 * renders the owner's ad at once if one is loaded, or starts a load and waits for onAdLoadFinish.
 * Orientation changes rebuild the ad view while the dialog is open. The dismiss listener
 * unsubscribes, destroys the ad view, preloads the next ad unless dispose has run, and notifies
 * the fragment.
 */
package yo.app.view.ads

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import core.Log2
import adapi.AdLoadResult
import state.AppState
import adlib.NativeAdData
import adlib.NativeAdViewHolder
import rs.lib.mp.event.EventListener
import i18n.StringResources
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativePopupAdController
import yo.lib.mp.model.ad.YoAdvertisingAccess
import app.menu.MainFragment

/**
 * Subclasses supply doBuildDialog and may change the three flags below before openDialog runs.
 */
abstract class AndroidNativePopupAdController(
    protected var fragment: MainFragment,
    private val dialogLayoutId: Int,
    private val adPlaceholderId: Int
) : NativePopupAdController() {
    private var nativeAd: NativeAdData? = null
    private var nativeAdView: NativeAdViewHolder? = null
    protected var dialog: AlertDialog? = null
    protected var isDialogCancellable = true
    protected var isBackClosing = true
    /**
     * Set only by dispose; once true, load results are ignored and dismissing no longer starts a
     * new load.
     */
    protected var isFinishing = false

    private fun handleOrientationChange() {
        if (!AppState.isReady()) {
            return
        }
        showAd()
    }

    /**
     * Registered with the fragment only while an ad is shown. It is ignored when no dialog is
     * open, and handleOrientationChange also waits until AppState is ready before rebuilding the
     * ad view.
     */
    private val onOrientationChange: EventListener<Any?> = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            if (dialog == null) return
            handleOrientationChange()
        }
    }

    private val onAdLoadFinish: EventListener<AdLoadResult> = object : EventListener<AdLoadResult> {
        override fun onEvent(event: AdLoadResult) {
            Log2.log("NativeScreenOwner, onAdLoadFinish()")
            if (this@AndroidNativePopupAdController.isFinishing) {
                return
            }
            // Only code -1 leads to showing the ad; any other result leaves the dialog unchanged.
            if (event.code == -1) {
                showAd()
            }
        }
    }

    protected abstract fun doBuildDialog(dialogView: View): AlertDialog.Builder

    /**
     * Fills the holder from the ad, unless the holder draws itself via renderCustom. Missing parts
     * are hidden: the icon when null, price and store when null, the rating when null or 0.0, and
     * reviews when the count is 0. bindNativeAd runs last, after every view has its content.
     */
    private fun populateUnifiedNativeAdView(viewHolder: NativeAdViewHolder, nativeAd: NativeAdData) {
        if (viewHolder.hasCustomRenderer()) {
            viewHolder.renderCustom(nativeAd)
            return
        }
        if (viewHolder.badgeView() != null) {
            var adString = StringResources.get("Advertising")
            // When the lookup returns the key unchanged, the badge falls back to "Ad"; an
            // advertiser "Foo" then gives "Foo Ad".
            if ("Advertising" == adString) {
                adString = "Ad"
            }
            if (nativeAd.advertiser() != null) {
                adString = nativeAd.advertiser() + " " + adString
            }
            viewHolder.badgeView()?.let {
                it.text = adString
            }
        }
        viewHolder.titleView().text = nativeAd.title()
        viewHolder.bodyView().text = nativeAd.body()
        var cta = nativeAd.callToAction()
        Log2.log("ctaText=\"$cta\"")
        // An empty call to action is replaced by the localized "Open".
        if ("" == cta) {
            cta = StringResources.get("Open")
        }
        viewHolder.callToActionView().text = cta
        val icon = nativeAd.icon?.drawable
        if (icon == null) {
            viewHolder.iconView().visibility = View.GONE
        } else {
            viewHolder.iconView().setImageDrawable(icon)
            viewHolder.iconView().visibility = View.VISIBLE
        }
        if (nativeAd.price() == null) {
            viewHolder.priceView()?.visibility = View.GONE
        } else {
            viewHolder.priceView()?.visibility = View.VISIBLE
            viewHolder.priceView()?.text = nativeAd.price()
        }
        val starRating = nativeAd.starRating()
        if (starRating != null && starRating != 0.0)
        {
            viewHolder.ratingBar().rating = starRating.toFloat()
            viewHolder.ratingBar().visibility = View.VISIBLE
        } else
        {
            viewHolder.ratingBar().visibility = View.GONE
        }
        if (nativeAd.reviewCount() == 0) {
            viewHolder.reviewsView()?.visibility = View.GONE
        } else {
            viewHolder.reviewsView()?.text = nativeAd.reviewCount().toString()
            viewHolder.reviewsView()?.visibility = View.VISIBLE
        }
        if (nativeAd.store() == null) {
            viewHolder.storeView()?.visibility = View.GONE
        } else {
            (viewHolder.storeView() as TextView?)?.text = nativeAd.store()
            viewHolder.storeView()?.visibility = View.VISIBLE
        }

        viewHolder.bindNativeAd(nativeAd)
    }

    /**
     * Acts only when a dialog exists: it clears the placeholder, unsubscribes both listeners and
     * marks the controller finishing. It does not dismiss the dialog; it only drops the reference.
     */
    override fun dispose() {
        val dialog = dialog ?: return
        dialog.findViewById<ViewGroup>(adPlaceholderId).removeAllViews()
        val owner = YoModel.ad.nativeSplashOwner
        owner.onLoadFinish.remove(onAdLoadFinish)
        if (fragment.orientationSignal.contains(onOrientationChange)) {
            fragment.orientationSignal.remove(onOrientationChange)
        }
        isFinishing = true
        this.dialog = null
    }

    protected open fun doBackPressed() {
        if (isBackClosing && this.dialog != null) {
            this.dialog?.dismiss()
        }
    }

    protected fun loadAd() {
        val owner = YoModel.ad.nativeSplashOwner
        if (owner.isLoading()) return
        owner.load()
    }

    /**
     * If the owner already holds an ad, it is rendered straight into the inflated view. Otherwise
     * a load starts when none is running, and onAdLoadFinish shows the ad once it arrives.
     */
    override fun openDialog(callback: (() -> Unit)?) {
        val dialogView = View.inflate(fragment.getActivity(), dialogLayoutId, null)
        val dialogBuilder = this.doBuildDialog(dialogView)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(this.isDialogCancellable)
        val dialog = dialogBuilder.create()
        this.dialog = dialog
        val owner = YoModel.ad.nativeSplashOwner
        // Undoes what openDialog and showAd set up, then preloads the next ad unless dispose has
        // run. After that it tells the fragment, clears the dialog reference and finally runs
        // callback.
        dialog.setOnDismissListener { _: DialogInterface ->
            dialogView.findViewById<ViewGroup>(adPlaceholderId).removeAllViews()
            this@AndroidNativePopupAdController.destroyNativeAdView()
            owner.onLoadFinish.remove(onAdLoadFinish)
            if (fragment.orientationSignal.contains(onOrientationChange)) {
                fragment.orientationSignal.remove(onOrientationChange)
            }
            if (!isFinishing) {
                loadAd()
            }
            fragment.onNativeDialogClosed()
            this@AndroidNativePopupAdController.dialog = null
            if (callback != null) {
                callback()
            }
        }
        // Consumes every key, so back acts only through doBackPressed and isBackClosing.
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                doBackPressed()
            }
            true
        }
        if (owner.isLoaded()) {
            val nativeAd = owner.getAd()
            checkNotNull(nativeAd)
            val adPlaceholder = dialogView.findViewById<ViewGroup>(adPlaceholderId)
            nativeAdView = showAd(adPlaceholder, nativeAd)
        } else if (!owner.isLoading()) {
            loadAd()
        }
        owner.onLoadFinish.add(onAdLoadFinish)
        Log2.log("openDialog(), before native-window open")
        fragment.onNativeDialogOpened()
        dialog.show()
    }

    fun getAdPlaceholderId(): Int {
        return adPlaceholderId
    }

    protected fun destroyNativeAdView() {
        nativeAdView?.destroy()
        nativeAdView = null
    }

    /**
     * Rebuilds the ad view in the open dialog. It throws if the owner has no ad and returns
     * quietly when the dialog is gone; the old holder is destroyed before the new one replaces it.
     */
    protected fun showAd() {
        val nativeAd = YoModel.ad.nativeSplashOwner.getAd()
        checkNotNull(nativeAd)
        val dialog = dialog ?: return
        val adPlaceholder = dialog.findViewById<ViewGroup>(adPlaceholderId)
        destroyNativeAdView()
        nativeAdView = showAd(adPlaceholder, nativeAd)
    }

    /**
     * Removing before adding keeps a single registration of onOrientationChange however often this
     * runs. The new view replaces the placeholder contents only when it is visible after
     * populating.
     */
    protected fun showAd(adPlaceholder: ViewGroup, ad: NativeAdData): NativeAdViewHolder {
        if (fragment.orientationSignal.contains(onOrientationChange)) {
            fragment.orientationSignal.remove(onOrientationChange)
        }
        fragment.orientationSignal.add(onOrientationChange)
        val factory = YoAdvertisingAccess.getAdvertising()
        val viewHolder = factory.createNativeAdView(fragment.getLayoutInflater())
        nativeAd = ad
        populateUnifiedNativeAdView(viewHolder, ad)
        if (viewHolder.getView().visibility == View.VISIBLE) {
            adPlaceholder.removeAllViews()
            adPlaceholder.addView(viewHolder.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return viewHolder
    }
}
