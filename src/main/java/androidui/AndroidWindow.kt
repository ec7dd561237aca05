/*
 * Tracks how many native windows cover the fragment's screen and tells listeners as that count
 * changes; background state comes from the fragment's lifecycle.
 */
package androidui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import subscription.Subscriptions
import ui.Window
import yo.lib.mp.model.ad.NativePopupAdController

/**
 * The Window of a fragment's screen.
 */
class AndroidWindow(val fragment: Fragment, override val popupAdView: NativePopupAdController) : Window() {
    /**
     * With a menu and a dialog open the count is 2; one close leaves it at 1, still open.
     */
    private var nativeWindowCount = 0

    override fun isNativeWindowOpen(): Boolean = nativeWindowCount > 0

    override fun isInBackground(): Boolean = !fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    fun nativeWindowOpened() {
        nativeWindowCount++
        onNativeWindowOpen.dispatch(this)
    }

    fun nativeWindowClosed() {
        nativeWindowCount--
        onNativeWindowClose.dispatch(this)
    }

    fun openPurchasePage(pageIndex: Int) {
        fragment.startActivity(Subscriptions.createIntent(fragment.requireContext(), pageIndex))
    }
}
