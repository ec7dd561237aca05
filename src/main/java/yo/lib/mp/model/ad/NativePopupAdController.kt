/*
 * Implementations decide how the popup shows itself; callback may be null when nothing waits for
 * the close.
 */
package yo.lib.mp.model.ad

/**
 * A popup that shows the shared native ad.
 */
abstract class NativePopupAdController {
    /**
     * Opens the popup; [callback] runs once it has closed.
     */
    abstract fun openDialog(callback: (() -> Unit)?)

    abstract fun dispose()
}
