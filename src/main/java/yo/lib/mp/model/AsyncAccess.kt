/*
 * Runs the callback at once when the model is ready, and otherwise once on onReady. Since setReady
 * fires only once, the callback runs at most once.
 */
package yo.lib.mp.model

import state.AppState

/**
 * Lets a screen run its setup once the app's model is ready.
 */
class AsyncAccess {
    fun whenReady(callback: () -> Unit) {
        if (AppState.isReady()) {
            callback()
        } else {
            AppState.onReady.addOnce { callback() }
        }
    }
}
