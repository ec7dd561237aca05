/*
 * Concrete native popup on the interstitial layout, with a dialog that cannot be cancelled. The
 * image stub and skip button close it. The remove-ads button, hidden when canUnlockForPeople is
 * true, opens subscriptions for a result and then closes.
 */
package yo.app.view.ads

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import app.menu.MainFragment
import subscription.Subscriptions
import i18n.StringResources
import yo.app.R
import yo.lib.mp.model.YoModel

class AndroidSimpleNativePopupAdController(fragment: MainFragment) : AndroidNativePopupAdController(fragment, R.layout.native_interstitial_dialog_layout, R.id.frame_placeholder) {
    init {
        // Set in init so openDialog, which passes it to setCancelable, already sees false.
        isDialogCancellable = false
    }

    override fun doBuildDialog(dialogView: View): AlertDialog.Builder {
        val activity = fragment.requireActivity()
        val builder = AlertDialog.Builder(activity)
        dialogView.findViewById<ImageView>(R.id.image_stub).setOnClickListener { close() }
        val removeAdsButton = dialogView.findViewById<Button>(R.id.remove_ads)
        removeAdsButton.text = StringResources.get("Remove ads")
        removeAdsButton.visibility = if (!yo.lib.mp.model.YoModel.licenseManager.canUnlockForPeople) View.VISIBLE else View.GONE
        removeAdsButton.setOnClickListener { Subscriptions.launchForResult(activity, 0, 23); close() }
        val skipButton = dialogView.findViewById<Button>(R.id.close_ad)
        skipButton.text = StringResources.get("Skip")
        skipButton.setOnClickListener { close() }
        // setView is left to openDialog in the base class.
        return builder
    }

    /**
     * Dismissing runs the dismiss listener installed in openDialog; this is a no-op without a
     * dialog.
     */
    private fun close() {
        dialog?.dismiss()
    }
}
