/*
 * Subclasses answer the two state queries and supply the popup ad controller. The four signals are
 * there for them to dispatch and for the model to listen to.
 */
package ui

import rs.lib.mp.event.Signal
import yo.lib.mp.model.ad.NativePopupAdController

/**
 * A screen of the app as the shared model sees it: when it starts and stops, and whether a native
 * (system) window covers it.
 */
abstract class Window {
    val onStart = Signal<Any>()
    val onStop = Signal<Any>()
    val onNativeWindowOpen = Signal<Any>()
    val onNativeWindowClose = Signal<Any>()

    abstract val popupAdView: NativePopupAdController

    abstract fun isNativeWindowOpen(): Boolean

    abstract fun isInBackground(): Boolean
}
