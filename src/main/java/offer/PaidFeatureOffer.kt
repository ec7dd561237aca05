/*
 * Shows an offer dialog built from the paid_feature_offer layout: the setters must run before
 * open, which reads them once; header, text and image fill the view, Next runs the callback and
 * Skip only closes.
 */
package offer

import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import i18n.StringResources
import k4.setVisible
import rs.lib.mp.event.Signal
import yo.app.R

/**
 * A dialog offering a feature of the paid version. [open]'s callback runs when the user takes the
 * offer; [onFinish] tells that the dialog has closed.
 */
class PaidFeatureOffer(
    private val fragment: Fragment,
    private val header: String?,
    private val text: String?,
    val pageIndex: Int
) {
    val onFinish = Signal<Any>()
    private var cancelable = true
    private var imageResource = 0

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setImageResource(id: Int) {
        imageResource = id
    }

    fun open(onAccept: () -> Unit) {
        val view = View.inflate(fragment.requireContext(), R.layout.paid_feature_offer, null)
        view.findViewById<ImageView>(R.id.image).setImageResource(imageResource)
        view.findViewById<TextView>(R.id.title).text = header
        view.findViewById<TextView>(R.id.description).apply {
            this.text = this@PaidFeatureOffer.text
            // A null text hides the description row instead of leaving an empty gap.
            setVisible(this@PaidFeatureOffer.text != null)
        }
        AlertDialog.Builder(fragment.requireContext())
            .setView(view)
            .setCancelable(cancelable)
            .setPositiveButton(StringResources.get("Next")) { _, _ -> onAccept() }
            .setNegativeButton(StringResources.get("Skip")) { _, _ -> }
            .setOnDismissListener { onFinish.dispatch(this) }
            .show()
    }
}
