/*
 * Shows a native ad in a dialog when the user leaves the app, and closes the activity from that
 * dialog. start() checks license, options and launch count. If they pass, it waits two seconds and
 * then preloads the shared native splash ad, but only if that ad is neither loading nor loaded.
 * doBuildDialog wires the dialog buttons, and finish() tears the ad view down before finishing the
 * activity.
 */
package yo.app.view.ads

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import i18n.StringResources
import app.menu.MainFragment
import subscription.Subscriptions
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import timer.Timer
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

/**
 * Controller to show native ad on exit.
 */
class ExitAdController(fragment: MainFragment) :
    AndroidNativePopupAdController(fragment, R.layout.exit_ad_dialog_layout, R.id.frame_placeholder) {
    private val preloadTimer = Timer(2000, 1)
    override fun doBuildDialog(dialogView: View): AlertDialog.Builder {
        // Forced to true during early launches: with exit_ad_hide_checkbox_launch_count 5 and a
        // session count of 3, the flag is true, so the remove-ads button stays hidden and gets no
        // click listener.
        var show_again_checkbox = YoModel.remoteConfig.getBoolean("exit_ad_show_again_checkbox")
        val checkboxFadeCount: Long = YoModel.remoteConfig.getLongParameter("exit_ad_hide_checkbox_launch_count")
        if (GeneralSettings.getActivitySessionCount() < checkboxFadeCount) {
            show_again_checkbox = true
        }
        val activity = fragment.requireActivity()
        val builder = AlertDialog.Builder(activity)
        dialogView.findViewById<ImageView>(R.id.image_stub).setOnClickListener {
            finish()
        }
        val removeAdsButton = dialogView.findViewById<Button>(R.id.remove_ads)
        removeAdsButton.setText(StringResources.get("Remove ads"))
        // Visible only when people cannot unlock and the flag is false.
        val show_remove_ads = !YoModel.licenseManager.canUnlockForPeople && !show_again_checkbox
        removeAdsButton.setVisibility(if (show_remove_ads) View.VISIBLE else View.GONE)
        if (!show_again_checkbox) {
            removeAdsButton.setOnClickListener {
                Subscriptions.launchForResult(activity, 0, 23)
                dialog?.dismiss()
            }
        }
        val tapAgainToExitButton = dialogView.findViewById<Button>(R.id.tap_again_to_exit)
        tapAgainToExitButton.setText(StringResources.get("Tap again to exit"))
        tapAgainToExitButton.setOnClickListener { finish() }
        return builder
    }

    /**
     * Marks the controller as finishing, empties the ad frame and destroys the native ad view
     * before dismissing the dialog. It then finishes the host activity if the fragment still has
     * one.
     */
    private fun finish() {
        val activity = fragment.activity
        isFinishing = true
        val parent = dialog?.findViewById<ViewGroup>(R.id.frame_placeholder)
        parent?.removeAllViews()
        destroyNativeAdView()
        dialog?.dismiss()
        activity?.finish()
    }

    fun start() {
        val licenseManager = YoModel.licenseManager
        val launchCount = YoModel.remoteConfig.getLongParameter("exit_ad_minimal_launch_count")
        // Every condition must hold, and the session count is compared with >=, so a minimal
        // launch count of 3 admits the third session.
        val isReadyForExitAd = (licenseManager.isFree && YoModel.isAdsAvailable()
                && !licenseManager.isTrial && !DebugOptions.isSplashAdsDisabled
                && GeneralOptions.toShowExitConfirmation
                && GeneralSettings.getActivitySessionCount() >= launchCount)
        val owner: NativeSplashAdOwner = YoModel.ad.nativeSplashOwner
        if (isReadyForExitAd) {
            // addOnce runs the listener on a single tick, and the owner check avoids restarting a
            // load that is already running or finished.
            preloadTimer.onTick.addOnce(object : EventListener<Event> {
                override fun onEvent(value: Event?) {
                    if (!owner.isLoading() && !owner.isLoaded()) {
                        loadAd()
                    }
                }
            })
            preloadTimer.start()
        }
    }

    override fun dispose() {
        super.dispose()
        // Stops a pending preload so that no load starts after disposal.
        if (preloadTimer.isRunning()) {
            preloadTimer.stop()
        }
    }

    override fun doBackPressed() {
        // A back press exits only when isBackClosing is set; otherwise nothing happens here.
        if (isBackClosing) {
            finish()
        }
    }

    init {
        isDialogCancellable = true
    }
}
